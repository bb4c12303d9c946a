/*
 * Checks form input and connectivity. The static checkNetwork needs only a Context, while the
 * password, email and ID checks are instance methods on the one shared instance from getInstance.
 */
package renberio.medical.slyy.check;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 输入与网络检查
 */
public class CheckUtil {

	private static final CheckUtil INSTANCE = new CheckUtil();

	// GB 11643 weights and check characters of an 18-digit ID card number.
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * Indexed by the weighted sum of the first 17 digits mod 11: remainder 0 needs check character
	 * '1', and remainder 2 needs 'X'.
	 */
	private static final String ID_CHECKS = "10X98765432";

	public static CheckUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean checkNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 密码强度：0 为空，1 少于六位，2 高，3 中，4 弱，5 含非法字符
	 */
	public int checkPassLevel(String pass) {
		if (pass == null || pass.length() == 0) {
			return 0;
		}
		if (pass.length() < 6) {
			return 1;
		}
		boolean letter = false, digit = false, other = false;
		for (char c : pass.toCharArray()) {
			// Space, control characters and anything past '~', so every non-ASCII character, give
			// 5 at once.
			if (c <= ' ' || c > '~') {
				return 5;
			}
			if (Character.isLetter(c)) {
				letter = true;
			} else if (Character.isDigit(c)) {
				digit = true;
			} else {
				other = true;
			}
		}
		int kinds = (letter ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
		// kinds is at least 1 here, so the result is 2 to 4. For "abc123" there are letters and
		// digits, so kinds is 2 and the level is 3.
		return 5 - kinds;
	}

	/**
	 * 邮箱格式
	 */
	public boolean isEmailAddressCorrect(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");
	}

	/**
	 * 身份证号：15 位数字，或 17 位数字加校验位（数字或 X）
	 */
	public boolean isIndentityIdCorrect(String id) {
		if (id == null) {
			return false;
		}
		if (id.matches("\\d{15}")) {
			// A 15-digit ID has a two-digit year at positions 6 to 7, so "19" is prefixed to make
			// yyyymmdd.
			return isDate("19" + id.substring(6, 12));
		}
		if (!id.matches("\\d{17}[\\dXx]") || !isDate(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return Character.toUpperCase(id.charAt(17)) == ID_CHECKS.charAt(sum % 11);
	}

	private static boolean isDate(String yyyymmdd) {
		int m = Integer.parseInt(yyyymmdd.substring(4, 6));
		int d = Integer.parseInt(yyyymmdd.substring(6, 8));
		// Only ranges are checked, month 1 to 12 and day 1 to 31, whatever the month.
		return m >= 1 && m <= 12 && d >= 1 && d <= 31;
	}
}
