// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** phonebookAction: a plot's phone book. */
public class PhonebookAction {
	static void register(BackendServer s) {
		s.on("/phonebookAction!MobileList.action", PhonebookAction::mobileList);
	}

	/** GET plotbh, pageindex: the entries in the plot's order; phone holds comma-separated numbers. */
	static Object mobileList(Request r) throws Exception {
		return Page.of(r, "select id, mc, phone, address from phonebook where plotbh=? order by vsh, id", r.get("plotbh"));
	}
}
