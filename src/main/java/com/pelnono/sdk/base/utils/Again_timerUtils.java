/*
 * Runs a one-second countdown off the UI thread. onPreExecute primes the shared count, and
 * doInBackground publishes each value and then sleeps. onProgressUpdate sends each value to the
 * caller's Handler as a button label. onPostExecute sends the plain label and clears isRunning.
 */
package com.pelnono.sdk.base.utils;

import android.os.AsyncTask;
import android.os.Handler;

import com.pelnono.sdk.MessageHandler;

/** 重新获取的倒计时，每秒通过Handler发送剩余秒数
 *
 */
public class Again_timerUtils extends AsyncTask<Integer, Integer, String>{

	/**倒数的总时长*/
	private int Again_count = 60;

	/**是否运行的标志位*/
	public static boolean isRunning = false;

	/**当前倒数的值*/
	private static int time_count = 0;

	/**是否终止循环的标志位*/
	private boolean  isEnd = false;

	private Handler mHandler ;

	/**构造方法，传递Handler，通过Handler执行操作
	 * @param handler
	 */
	public Again_timerUtils(Handler handler){

		this.mHandler = handler;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// time_count is static, so a new task resumes a countdown that stopped early; after a full
		// run it ends at -1, so the next run restarts at 60 and publishes 60 down to 0.
		if(time_count <= 0){
			time_count = Again_count;
		}
		isRunning = true ;
		isEnd = false;
	}

	@Override
	protected String doInBackground(Integer... params) {

		while (!isEnd && time_count >= 0) {

			publishProgress(time_count-- );
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return "";
			}
		}

		return "";
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		MessageHandler.sendMessages(mHandler, MessageHandler.BTN_GETTIME_REDUCE, "重新获取(" + values[0] + ")");


	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		isEnd = true;
		isRunning = false;
		MessageHandler.sendMessages(mHandler, MessageHandler.BTN_GETTIME_REDO, "重新获取");

	}
}
