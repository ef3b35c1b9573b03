// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** feedbackAction: what users tell the service. */
public class FeedbackAction {
	static void register(BackendServer s) {
		s.on("/feedbackAction!MobileSave.action", FeedbackAction::mobileSave);
	}

	/** POST userbh, plotbh, housebh, bz: keeps the feedback; the reply is the text shown to the user. */
	static Object mobileSave(Request r) throws Exception {
		r.db.update("insert into feedback (userbh, plotbh, housebh, bz) values (?, ?, ?, ?)", r.get("userbh"), r.get("plotbh"),
				r.get("housebh"), r.get("bz"));
		return "感谢您的反馈，我们会尽快处理!";
	}
}
