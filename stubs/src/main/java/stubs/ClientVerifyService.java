/*
 * Stand-in for the host platform's client verify service (com.altaza.clientinfo.IClientVerifyService):
 * knows the clients it is configured with.
 */
package stubs;

import com.altaza.clientinfo.ClientVerifyBase;
import com.altaza.clientinfo.IClientVerifyService;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端校验服务, over a configured list of clients.
 */
public class ClientVerifyService implements IClientVerifyService {

	private List<ClientVerifyBase> clients = new ArrayList<ClientVerifyBase>();

	public ClientVerifyBase getVerify(int clientId) {
		for (ClientVerifyBase c : clients) {
			if (c.getClientId() == clientId) {
				return c;
			}
		}
		return null;
	}

	public void setClients(List<ClientVerifyBase> clients) {
		this.clients = clients;
	}
}
