/*
 * Gives MessageReciptCenter a success answer and a failure answer before the sends they belong to
 * are cached. It checks that nothing is reported until each send is added, and that each add then
 * settles its send at once.
 */
package com.braredex.chat.socket.Looper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braredex.chat.socket.Bean.MessageChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageReciptCenterTest {

	@Test
	public void answersThatComeBeforeTheSendReceiptSettleTheirMessages() {
		MessageReciptCenter center = MessageReciptCenter.newInstance();
		List<Integer> flags = new ArrayList<>();
		List<String> ids = new ArrayList<>();
		center.setOnMessageReceiptLisenter((flag, chats) -> {
			flags.add(flag);
			ids.add(chats.get(0).msgId);
		});
		// the server's answers are handled before the write thread reports the sends
		center.removeSuccessMsg(chat("1", "20261214230000000001"));
		// The two chats differ only in serial number and msgId, so the serial number is what pairs
		// each early answer with its later send.
		center.removeFailureMsg(1, chat("2", null));
		// No send is cached yet, so neither answer may reach the listener.
		assertTrue(flags.isEmpty());
		center.addMsg2Cache(chat("1", null));
		center.addMsg2Cache(chat("2", null));
		// Adding serial "1" fires flag 5 and adding serial "2" fires flag 1, in the order the
		// sends are cached rather than the order the answers came.
		assertEquals(Arrays.asList(5, 1), flags);
		// The first report carries the msgId from the success answer, although the cached chat had
		// none.
		assertEquals(Arrays.asList("20261214230000000001", null), ids);
	}

	private static MessageChat chat(String serialNumber, String msgId) {
		MessageChat c = new MessageChat();
		c.senderId = "10001";
		c.receiverId = "10002";
		c.type = MessageChat.MessageType.Charcter;
		c.chatType = MessageChat.ChatType.Single;
		c.msgContent = "在吗";
		c.serialNumber = serialNumber;
		c.msgId = msgId;
		return c;
	}
}
