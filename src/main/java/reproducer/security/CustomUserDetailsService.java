/*
 * Answers every user name lookup with a user whose password is the reproducer.sharedPassword
 * system property and who has no granted authorities, so no name is ever reported as unknown.
 */
package reproducer.security;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class CustomUserDetailsService implements UserDetailsService {

	private Logger log = Logger.getLogger(CustomUserDetailsService.class.getSimpleName());

	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		log.info("Returning: new User (" + username + ", ****, new ArrayList<GrantedAuthority>()");
		// This is the same password the session fixation strategy passes to request.login.
		return new User(username, System.getProperty("reproducer.sharedPassword"), new ArrayList<>());
	}
}
