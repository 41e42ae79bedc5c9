/*
 * A single callback through which handlers receive an android.os.Message.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

import android.os.Message;

import java.util.EventListener;

public interface DispTransActionListener extends EventListener {

	public void action(Message message);
}
