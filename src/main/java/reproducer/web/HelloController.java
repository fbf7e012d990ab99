/*
 * Serves GET requests under /welcome by rendering the admin view with a title, a message and the
 * text returned from a remote EJB call. The call looks up IntermediateEJB over remote+http on
 * localhost:8080 through the WildFly naming client, invokes makeRemoteCalls and then closes the
 * naming context. If anything throws, the stack trace text takes the place of the response in the
 * model.
 */
package reproducer.web;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.wildfly.security.auth.server.SecurityDomain;
import org.wildfly.security.auth.server.SecurityIdentity;

import reproducer.ejb.IntermediateEJBRemote;

@Controller
public class HelloController {

	private static Logger log = Logger.getLogger(HelloController.class.getSimpleName());

	@RequestMapping(value = { "/welcome**" }, method = RequestMethod.GET)
	public ModelAndView adminPage(HttpServletRequest request) {
		
		ModelAndView model = new ModelAndView();
		
		model.addObject("title", "Spring Security");
		model.addObject("message", "This is protected page!");
		model.setViewName("admin");

		// A missing principal is logged as the text null rather than failing.
		String principal = request.getUserPrincipal() == null ? "null" : request.getUserPrincipal().getName();  
		log.info("Principal: " + principal);

		// Any exception, including a failed lookup or remote call, is caught so the page still
		// renders with the trace as its response.
		try {
			model.addObject("response", invokeIntermediateBean());
		} catch (Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			model.addObject("response", sw.toString());
		}
		
		log.info("Principal: " + (request.getUserPrincipal() != null
				? request.getUserPrincipal().getName()
				: "No user principal"));

		return model;
	}

	private static String invokeIntermediateBean() throws Exception {
		
		SecurityIdentity identity = SecurityDomain.getCurrent().getCurrentSecurityIdentity();
		log.info("identity.getPrincipal: " + identity.getPrincipal().getName() + " SecurityDomain.getCurrent.getCurrentSecurityIdentity: " + 
					SecurityDomain.getCurrent().getCurrentSecurityIdentity());
		
		Hashtable<String, String> jndiProperties = new Hashtable<>();
		jndiProperties.put(Context.INITIAL_CONTEXT_FACTORY, "org.wildfly.naming.client.WildFlyInitialContextFactory");
		jndiProperties.put(Context.PROVIDER_URL, "remote+http://localhost:8080");

		final Context ctx = new InitialContext(jndiProperties);
		// The ejb: name has an empty application part, the module SpringSecurityTest, the bean
		// name and the full class name of the remote interface.
		final IntermediateEJBRemote intermediate = (IntermediateEJBRemote) ctx.lookup(
				"ejb:/SpringSecurityTest/IntermediateEJB!" + IntermediateEJBRemote.class.getName());
		
		log.info("\n\n* * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\n");
		
		String response;
		try {
			response = intermediate.makeRemoteCalls();
		} finally {
			ctx.close();
		}
		log.info("intermediate.makeRemoteCalls: " + response);
		
		log.info("\n* * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\n\n");
		
		return response;

	}
}
