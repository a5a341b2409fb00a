package WelmeLia;

import Base.VG;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Licence dialog shown at the start of the data entry screen. The acceptance is kept in the
 * app's SharedPreferences, so the dialog appears only until the user accepts it.
 */
public class eula
{
	private static final String PREFERENZE_EULA = "eula";
	private static final String EULA_ACCETTATA = "eula.accettata";
	private static final String FILE_EULA = "eula.txt";

	/**
	 * Returns true when the licence was accepted before, and shows nothing. Otherwise it shows
	 * the licence in a dialog that can't be cancelled and returns false: accept records the
	 * acceptance, refuse closes the program as the exit confirmation does.
	 */
	public static boolean show(final Activity activity, String titolo, String accetta, String rifiuta)
	{
		final SharedPreferences preferenze = activity.getSharedPreferences(PREFERENZE_EULA, Activity.MODE_PRIVATE);
		if (preferenze.getBoolean(EULA_ACCETTATA, false))
		{
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titolo);
		builder.setCancelable(false);
		builder.setMessage(LeggiTesto(activity));
		builder.setPositiveButton(accetta, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				preferenze.edit().putBoolean(EULA_ACCETTATA, true).commit();
			}
		});
		builder.setNegativeButton(rifiuta, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				VG.StatoGen_Applicazione = 9;
				activity.finish();
			}
		});
		builder.show();
		return false;
	}

	private static String LeggiTesto(Activity activity)
	{
		try
		{
			InputStream in = activity.getAssets().open(FILE_EULA);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		}
		catch (IOException e)
		{
			return "";
		}
	}
}
