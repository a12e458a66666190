package jp.co.fieldsystem.billing;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the billing library's store of purchases: unpaid unless a test's own call stored a purchase. */
public class BillingPreferencesEdit
{
	/** The preferences where a purchase status is stored, as a boolean under the product id. */
	public static final String PREFS_NAME = "jp.co.fieldsystem.billing";

	private final SharedPreferences prefs;

	public BillingPreferencesEdit(Context context)
	{
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean readProductIdStatus(String productId)
	{
		return prefs.getBoolean(productId, false);
	}
}
