/*
 * Remote business interface through which clients call the bean's caller-reporting method.
 */
package reproducer.ejb;

import javax.ejb.Remote;

@Remote
public interface IntermediateEJBRemote {

	String makeRemoteCalls();
}
