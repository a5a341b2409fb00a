package it.luca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import Base.Dati_Configurazione;
import Base.Dati_Impianto;
import Base.VG;
import it.luca.Lib_DataEntry.Lib_DataEntry_Activity;
import it.luca.Lib_DataEntry.R;
import it.luca.Skp_Free.Skp_Free_Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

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

	/** A start on which the user accepts the licence, as an earlier use of the app. */
	public static void acceptLicence() {
		Lib_DataEntry_Activity first = next(launch().get(), Lib_DataEntry_Activity.class).get();
		if (!first.NonAccettato_Eula) {
			press(AlertDialog.BUTTON_POSITIVE);
		}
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

	/** The Back key pressed and released, as the system delivers it to the activity. */
	public static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Adds a plant through the plant form, over the demo values: encryption type {@code crypt}
	 * with {@code code}, or none when crypt is 0.
	 */
	public static void addPlant(Lib_DataEntry_Activity entry, String description, String address, String port, int crypt, String code) {
		tap(entry, R.id.B_ListaImp_Add);
		((Spinner) entry.findViewById(R.id.Spinner_Criptaggio)).setSelection(crypt);
		idle();
		type(entry, R.id.DescrizioneImpianto, description);
		type(entry, R.id.ET_IndirizzoTcp, address);
		type(entry, R.id.ET_PortaTcp, port);
		type(entry, R.id.ET_CodiceCriptaggio, code);
		tap(entry, R.id.B_DatiImpianto_Salva);
		if (!visible(entry, R.id.LLy_ListaImp)) {
			throw new AssertionError("the plant was not saved");
		}
	}

	/** Turns the password on from the system settings page, with {@code password}. */
	public static void setPassword(Lib_DataEntry_Activity entry, String password) {
		tap(entry, R.id.B_Open_ImpSis);
		tap(entry, R.id.CB_UsaPw);
		type(entry, R.id.Password, password);
		type(entry, R.id.Conf_password, password);
		tap(entry, R.id.B_InsDatiSis_Salva);
		if (!visible(entry, R.id.LLy_ListaImp)) {
			throw new AssertionError("the settings were not saved");
		}
	}

	/** A row of the plant list, laid out as the screen shows it. */
	public static View row(Lib_DataEntry_Activity entry, int position) {
		ListView list = (ListView) entry.findViewById(R.id.LV_Impianti);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	/** Taps a row of the plant list and returns the menu it opens. */
	public static PopupWindow openMenu(Lib_DataEntry_Activity entry, int position) {
		ListView list = (ListView) entry.findViewById(R.id.LV_Impianti);
		list.performItemClick(row(entry, position), position, position);
		idle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (!menu.isShowing()) {
			throw new AssertionError("the row menu did not open");
		}
		return menu;
	}

	public static void tapMenu(PopupWindow menu, String title) {
		ViewGroup tracks = (ViewGroup) menu.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			View item = tracks.getChildAt(i);
			if (((TextView) item.findViewById(R.id.title)).getText().toString().equals(title)) {
				item.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** A finger on a view ({@code MotionEvent.ACTION_DOWN}) or off it ({@code ACTION_UP}). */
	public static void touch(View view, int action) {
		long now = android.os.SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/** Lets {@code millis} of real time pass, running what the app's threads post. */
	public static void run(long millis) {
		waitFor(() -> false, millis);
	}

	/** A line of the latest custom toast, by the id of its view in layout toastluca. */
	public static String toastLine(int id) {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
	}

	/** The resource a drawable was made from, 0 for none. */
	public static int resId(Drawable drawable) {
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/** The SoundPool behind one of an activity's Effect players. */
	public static SoundPool soundPool(Activity activity, String effectField) throws Exception {
		Field effect = activity.getClass().getDeclaredField(effectField);
		effect.setAccessible(true);
		Object player = effect.get(activity);
		Field pool = player.getClass().getDeclaredField("sound");
		pool.setAccessible(true);
		return (SoundPool) pool.get(player);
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

	/** Lets real time pass for the app's own threads, running what they post, until done. */
	public static boolean waitFor(java.util.function.BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		return true;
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
