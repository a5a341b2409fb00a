package it.luca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import Base.Dati_Configurazione;
import Base.Dati_Impianto;
import Base.VG;
import it.luca.Lib_DataEntry.Lib_DataEntry_Activity;
import it.luca.Skp_Free.Skp_Free_Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a device would: the launcher first, then each activity from its Intent. */
public final class App {

	private App() {
	}

	/** The shared state as a new process has it. */
	public static void reset() {
		VG.StatoGen_Applicazione = 0;
		VG.PrimaApertura = true;
		VG.PrimaApertura_DE = 0;
		VG.TentativiInsPassword = 0;
		VG.ModalPassword = 0;
		VG.Dati_Impianto_0 = new Dati_Impianto(0);
		VG.Dati_Configurazione_0 = new Dati_Configurazione(0);
	}

	public static ActivityController<Skp_Free_Activity> launch() {
		reset();
		ActivityController<Skp_Free_Activity> launcher = Robolectric.buildActivity(Skp_Free_Activity.class).setup();
		idle();
		return launcher;
	}

	/** The user accepted the licence on an earlier start. */
	public static void acceptLicence() {
		RuntimeEnvironment.getApplication().getSharedPreferences("eula", Context.MODE_PRIVATE)
				.edit().putBoolean("eula.accettata", true).commit();
	}

	/** Starts the app with the licence accepted and returns the data entry screen it opens. */
	public static Lib_DataEntry_Activity startDataEntry() {
		acceptLicence();
		return next(launch().get(), Lib_DataEntry_Activity.class).get();
	}

	/** Taps a view, such as a button bound to one of the activity's handlers. */
	public static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Builds the activity that {@code from} started last, from that Intent. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the latest dialog and lets the main looper run. */
	public static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}
}
