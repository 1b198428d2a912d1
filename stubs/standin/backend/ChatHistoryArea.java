package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in backend: the chat history the app asks for: the sessions of a first login (HttpDataHelper
 * httpGetIMHistSessionMessages) and a group chat's earlier messages (CommonGroupChatFragment). Chats
 * go through the IM stand-in, which hands a user the messages kept for them when they connect, and
 * this server records no chat and sends no system message: the caller's history here is empty, in
 * the form the app reads.
 */
public class ChatHistoryArea extends Area {

	@Override
	public String[] paths() {
		return new String[] { "/histroychat/get-all-history.json", "/histroy/group.json" };
	}

	@Override
	public JSONObject handle(Call c) throws Exception {
		caller(c);
		JSONObject out = new JSONObject();
		out.put("result", new JSONObject().put("dialogArray", new JSONArray()));
		out.put("systemMessages", new JSONArray());
		return out;
	}
}
