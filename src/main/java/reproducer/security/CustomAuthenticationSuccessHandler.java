/*
 * Redirects every successful Spring Security login to a fixed welcome path, and ignores the
 * request and the authentication passed in.
 */
package reproducer.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

public class CustomAuthenticationSuccessHandler implements AuthenticationSuccessHandler {
	
	
	@Override
	public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
			Authentication authentication) throws IOException, ServletException {


		// The path includes its context root, because sendRedirect resolves a leading slash
		// against the server root.
		response.sendRedirect("/SpringSecurityTest/welcome");
	}

}
