/*
 * Extends Spring Security's session fixation handling so that a user Spring has authenticated is
 * also logged into the servlet container under the same name. The password comes from the
 * reproducer.sharedPassword system property. It then logs the container principal and the WildFly
 * security identity.
 */
package reproducer.security;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.session.SessionFixationProtectionStrategy;
import org.wildfly.security.auth.server.SecurityDomain;
import org.wildfly.security.auth.server.SecurityIdentity;

public class CustomSessionFixationProtectionStrategy extends SessionFixationProtectionStrategy{

	private Logger logger = LoggerFactory.getLogger(CustomSessionFixationProtectionStrategy.class);

	@Override
	public void onAuthentication(Authentication authentication, HttpServletRequest request,
			HttpServletResponse response) {
		// Spring's session fixation handling runs first, so the container login below acts on the
		// session it leaves in place.
		super.onAuthentication(authentication, request, response);
		
		boolean isAuthenticated = false;
		if(authentication != null && authentication.getName() != null && authentication.getName().length() > 0 ) {
			// Log the user into the container as well, using the shared password
			try {
				logger.info("Calling request.login(" + authentication.getName() + ", ****");
				request.login(authentication.getName(), System.getProperty("reproducer.sharedPassword"));
				// The boolean result is not checked; a failure from login or authenticate goes to
				// the catch and leaves isAuthenticated false.
				request.authenticate(response);
				Principal p = request.getUserPrincipal();
				logger.info("Principal: " + p.getName()); 
				isAuthenticated = true;
			}catch(ServletException | IOException e) {
				logger.error(e.getMessage());
			}
			// Logged whether or not the container login succeeded.
			SecurityIdentity identity = SecurityDomain.getCurrent().getCurrentSecurityIdentity();
			logger.info("identity.getPrincipal: " + identity.getPrincipal().getName() + " SecurityDomain.getCurrent.getCurrentSecurityIdentity: " + 
						SecurityDomain.getCurrent().getCurrentSecurityIdentity());
		}
		logger.debug("Is user with username: " + authentication.getName() + " logged in successfully? " + isAuthenticated);
	}

}
