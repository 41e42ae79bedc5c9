/*
 * Fetches an eco message over the DeviceLog REST client, tagging each request with a header that
 * carries this instance's product id. getEcoMessage builds that header through getRequestHeader,
 * wraps it in a Request, creates a new BasicRestContext and DeviceLog on every call, and returns
 * the response body. An InvalidResponseException or IOException does not reach the caller: it is
 * passed to logOutputErrorResponse and the method returns null.
 */
package jp.co.velralio.advop.announce.logic;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;

import jp.co.velralio.advop.announce.wrapper.body.DeviceLog;
import jp.co.velralio.advop.announce.wrapper.body.EcoMessageResponseBody;
import jp.co.velralio.advop.announce.wrapper.client.BasicRestContext;
import jp.co.velralio.advop.announce.wrapper.common.ErrorResponseBody;
import jp.co.velralio.advop.announce.wrapper.common.InvalidResponseException;
import jp.co.velralio.advop.announce.wrapper.common.Request;
import jp.co.velralio.advop.announce.wrapper.common.RequestHeader;
import jp.co.velralio.advop.announce.wrapper.common.Response;

public class EcoMessageLogic {

	private static final String TAG = "Announce:"
			+ EcoMessageLogic.class.getSimpleName();

	/**
	 * Fixed at construction and sent unchanged as the X-Application-Id value on every request this
	 * instance makes.
	 */
	private final String productId;

	public EcoMessageLogic(String productId) {
		this.productId = productId;
	}

	//同期metaにおけるX-Application-Id属性のKEY
	private static final String xApplicationId = "X-Application-Id";
	
	//同期metaにアプリIDをセットする
	private RequestHeader getRequestHeader() {
		RequestHeader header = new RequestHeader();
		header.put(xApplicationId, productId);
		return header;
	}

	//異常発生時、異常情報を出力する
	private void logOutputErrorResponse(Exception e) {

		// Invalid responses get a multi-line report: the status code, then one "messageId :
		// message" line for each error in the body. Any other exception is logged with only its
		// message and stack trace.
		if (e instanceof InvalidResponseException) {
			InvalidResponseException ire = (InvalidResponseException) e;
			Log.e(TAG, "", ire);

			StringBuffer buf = new StringBuffer();
			buf.append("Request failed.").append("\n");
			buf.append("  ").append("Error code = ").append(ire.getStatusCode())
					.append("\n");

			// A response without a body logs only the "Request failed." and error code lines.
			if (ire.hasBody()) {
				ErrorResponseBody errorBody = ire.getBody();
				ErrorResponseBody.ErrorsArray errorsArray = errorBody
						.getErrors();
				Iterator<ErrorResponseBody.Errors> itr = errorsArray.iterator();
				while (itr.hasNext()) {
					ErrorResponseBody.Errors errors = itr.next();
					buf.append("    ").append(errors.getMessageId())
							.append(" : ").append(errors.getMessage())
							.append("\n");
				}
			}

			Log.e(TAG, buf.toString());
		} else {
			Log.e("", e.getMessage(), e);
		}
	}

	//エコメッセージ取得処理呼び出し
	//@return エコメッセージResponseBody
	//@see     jp.co.velralio.advop.announce.wrapper.body.EcoMessageResponseBody
	public EcoMessageResponseBody getEcoMessage() {
		// Stays null on both failure paths, so a null return is the caller's only sign that the
		// request failed.
		EcoMessageResponseBody body = null;
		//SDK同期metaにアプリIDをセットする
		RequestHeader reqHeader = getRequestHeader();
		Request request = new Request();
		//SDK同期metaにアプリIDをセットする
		request.setHeader(reqHeader);
		//SDKのrestcontext
		BasicRestContext context = new BasicRestContext();
		//SDKのDeviceLog
		DeviceLog log = new DeviceLog(context);
		Response<EcoMessageResponseBody> ecoMessage;
		try {
			//エコメッセージ取得処理
			ecoMessage = log.getEcoMessage(request);
		}catch (InvalidResponseException  ire) {
			//SDK異常発生時、異常情報出力
			logOutputErrorResponse(ire);
			return body;
		}
		catch (IOException ioe) {
			//SDK異常発生時、異常情報出力
			logOutputErrorResponse(ioe);
			return body;
		}
		// Reached only when getEcoMessage returned without throwing, so ecoMessage is assigned
		// here.
		body = ecoMessage.getBody();
		return body;
	}

}
