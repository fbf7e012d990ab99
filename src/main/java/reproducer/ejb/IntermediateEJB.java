/*
 * Stateless session bean whose remote method returns a message naming the caller principal the
 * container associated with the call.
 */
package reproducer.ejb;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

@Stateless
public class IntermediateEJB implements IntermediateEJBRemote {

	@Resource
	private SessionContext context;

	@Override
	public String makeRemoteCalls() {
		return "IntermediateEJB called by: " + context.getCallerPrincipal().getName();
	}
}
