/*
 * Returns one of eleven FAQ tip strings from the app resources, chosen uniformly at random.
 */
package de.renmevio.neueapps.model.helper;

import android.content.Context;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;

public class TippsHelper {

	public static String getRandomTipp()
	{
		Context context = MyApplication.getContext();
		// Math.random() lies in [0, 1), so this value lies in [0, 11) and truncates to 0 through
		// 10. Cases 0 to 9 and the default for 10 each get a one-in-eleven chance.
		double random = 11 * Math.random();
		String tipp;
		
		switch ((int) random) {
		
		case 0:
			tipp = context.getString(R.string.faq_tipp_1);
			break;
		case 1:
			tipp = context.getString(R.string.faq_tipp_2);
			break;
		case 2:
			tipp = context.getString(R.string.faq_tipp_3);
			break;
		case 3:
			tipp = context.getString(R.string.faq_tipp_4);
			break;
		case 4:
			tipp = context.getString(R.string.faq_tipp_5);
			break;
		case 5:
			tipp = context.getString(R.string.faq_tipp_6b);
			break;
		case 6:
			tipp = context.getString(R.string.faq_tipp_6);
			break;
		case 7:
			tipp = context.getString(R.string.faq_tipp_7);
			break;
		case 8:
			tipp = context.getString(R.string.faq_tipp_8);
			break;
		case 9:
			tipp = context.getString(R.string.faq_tipp_9);
			break;
		default:
			tipp = context.getString(R.string.faq_tipp_10);
			break;
		}
		
		return tipp;
	}
}
