/*
 * Counts down on its own thread and posts a message to the given Handler each second, so the
 * Handler's thread can update the UI.
 */
package com.wellano.app.ddclient.custom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 验证码倒计时：每秒发送一次剩余秒数（60到0），what=1000，数据"second"
 */
public class CheckCodeThread extends Thread {

	private Handler handler;

	public CheckCodeThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		for (int second = 60; second >= 0; second--) {
			Message msg = handler.obtainMessage(1000);
			Bundle data = new Bundle();
			data.putInt("second", second);
			msg.setData(data);
			handler.sendMessage(msg);
			// There is no sleep after the final 0, so 61 messages arrive over about 60 seconds;
			// interrupting the thread stops the count.
			if (second > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
