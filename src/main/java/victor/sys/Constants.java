/*
 * Shared constants: the JavaScript bridge name, the bundled offline page, and the portal URL
 * prefix that decides which links stay inside the web view.
 */
package victor.sys;

public class Constants {

	public static final String JS_CALL_NAME = "Mobile";

	public static final String HTTP_WEB_TEST = "http://www.baidu.com/";
	public static final String HTTP_WEB_NO_NET = "file:///android_asset/h5/net/DisConnect.html";

	public static final String HTTP_APP_PRE = "https://www.train-portal.example/Bank/";
	public static final String HTTP_WEB_LOGIN = HTTP_APP_PRE +"user/login/loginUsername.jsp";
	public static final String HTTP_WEB_INDEX = HTTP_APP_PRE +"index.jsp";

	public static final int CALL_FROM_APP = 1;
}
