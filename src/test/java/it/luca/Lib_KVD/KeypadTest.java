/*
 * Robolectric tests that walk the app from licence acceptance through the plant list into the
 * keypad activity, with a local Panel listening on a port, and check connection state, keys sent,
 * display rows, icons, sounds, vibration and the notification. The helpers at the bottom open the
 * keypad and fill the launcher, entry, controller and keypad fields, and every other helper reads
 * the keypad from them, so a test must open the keypad before tapping or reading anything. The
 * teardown disconnects and destroys whichever keypad is still alive. Most tests run inside
 * try-with-resources so the Panel closes even when an assertion fails.
 */
package it.luca.Lib_KVD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import Base.VG;
import IxvoLix.Gestione_File;
import it.luca.App;
import it.luca.Panel;
import it.luca.StreamSoundPool;
import it.luca.Lib_DataEntry.Lib_DataEntry_Activity;
import it.luca.Skp_Free.Skp_Free_Activity;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The StreamSoundPool shadow replaces SoundPool, so a test can extract it and compare its
 * released, played, paused and stopped values after the alarm sound ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamSoundPool.class)
public class KeypadTest {

	/**
	 * Filled by openKeypad and openKeypadFromList; stays null in a test that never opens the
	 * keypad, and closeTheKeypad then skips the disconnect.
	 */
	private ActivityController<Skp_Free_Activity> launcher;
	private Lib_DataEntry_Activity entry;
	private ActivityController<Lib_KVD_Activity> controller;
	/**
	 * Reassigned after controller.recreate(), because the recreated activity is a new instance and
	 * helpers such as key() read views through this field.
	 */
	private Lib_KVD_Activity keypad;

	@After
	public void closeTheKeypad() {
		// The keypad keeps its producer thread in a static field until it is destroyed
		// disconnected: end it as the app does, so the next test's keypad starts its own.
		if (keypad != null && !keypad.isDestroyed()) {
			// Ends the connection before the lifecycle teardown, matching the comment above, so
			// the static producer thread does not outlive this test.
			keypad.Disconnetti(null, 1);
			controller.pause().stop().destroy();
		}
		// Runs 100 ms whether or not a keypad was open, including after
		// securityCodeConnectsOnlyWithTheSameCode has already closed its keypad itself.
		App.run(100);
	}

	@Test
	public void connectFromThePlantListOpensTheKeypadConnected() throws Exception {
		try (Panel panel = new Panel()) {
			openKeypad(panel.port, 0, "");
			// Read right after opening, before the panel has answered; the wait on the next line
			// then allows up to 15 s for the state value of 10, which every later test waits for
			// before using keys.
			assertEquals(5, VG.StatoConnessione_Gen);
			assertTrue(App.waitFor(() -> VG.StatoConnessione_Gen == 10, 15000));
			for (int key = 1; key <= 16; key++) {
				assertTrue(key(key).isEnabled());
			}
			assertEquals(R.drawable.display_on, App.resId(keypad.findViewById(R.id.TL_Display_16x2).getBackground()));
			assertEquals(keypad.getString(R.string.Disconnetti), App.text(keypad, R.id.B_Connetti));
			assertEquals(R.drawable.t_rosso, App.resId(keypad.findViewById(R.id.B_Connetti).getBackground()));
			assertEquals("SLan128   V6.1.0", VG.NomeCentraleCompleto);
			assertEquals(5, VG.VersioneTipoCentraleNum);
			assertEquals(3, VG.VersioneFirmwareNum);
			// The identification exchange is the first line the panel records, before any key is
			// sent.
			assertEquals("identificazione -> SLan128   V6.1.0", panel.lines.get(0));
		}
	}

	@Test
	public void withNoNetworkTheListDoesNotConnect() {
		App.acceptLicence();
		launcher = App.launch();
		entry = App.next(launcher.get(), Lib_DataEntry_Activity.class).get();
		App.addPlant(entry, "Casa", "127.0.0.1", "2102", 0, "");
		ConnectivityManager network = (ConnectivityManager) entry.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes Connetti refuse on the list: the list does not finish,
		// StatoGen_Applicazione stays at 2 instead of the 3 that openKeypadFromList expects, and
		// an error toast is shown.
		shadowOf(network).setActiveNetworkInfo(null);
		App.tapMenu(App.openMenu(entry, 0), "Connetti");
		App.run(300);
		assertFalse(entry.isFinishing());
		assertEquals(2, VG.StatoGen_Applicazione);
		assertEquals(entry.getString(R.string.Err_Vettore_Dati_Ko), App.toastLine(R.id.text2));
	}

	@Test
	public void connectButtonConnectsAndRetriesAfterAFailure() throws Exception {
		int port;
		// Binding port 0 gets a free port and closing it right away leaves nothing listening
		// there, so the automatic connection fails until a Panel is started on the same port with
		// --porta.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// No panel listens yet: the automatic connection fails.
		openKeypad(port, 0, "");
		assertTrue(App.waitFor(() -> VG.StatoConnessione_Gen == 90, 15000));
		assertEquals(keypad.getString(R.string.Err_Ko_Connessione_TastVirt, "Casa"), App.toastLine(R.id.text2));
		assertFalse(key(1).isEnabled());
		assertEquals(keypad.getString(R.string.Connetti), App.text(keypad, R.id.B_Connetti));

		try (Panel panel = new Panel("--porta", "" + port)) {
			View button = keypad.findViewById(R.id.B_Connetti);
			App.touch(button, MotionEvent.ACTION_DOWN);
			// ACTION_DOWN alone only changes the button background; the connection attempt and its
			// toast come with ACTION_UP.
			assertEquals(R.drawable.t_verde_click, App.resId(button.getBackground()));
			App.touch(button, MotionEvent.ACTION_UP);
			assertEquals(keypad.getString(R.string.Conn_in_corso, ""), App.toastLine(R.id.text2));
			assertTrue(App.waitFor(() -> VG.StatoConnessione_Gen == 10, 15000));
			assertTrue(key(1).isEnabled());
		}
	}

	@Test
	public void keysAreSentAndTheAnswerIsShown() throws Exception {
		try (Panel panel = new Panel()) {
			connect(panel, 0, "");
			tap(5);
			// A repeat of -1 means the vibration does not repeat.
			assertEquals(-1, shadowOf(vibrator()).getRepeat());
			assertTrue(App.waitFor(() -> line(2).startsWith("5"), 5000));
			assertTrue(panel.lines.contains("tasto 5 -> [SLan128   V6.1.0|5_              ]"));
			tap(16);
			assertTrue(App.waitFor(() -> line(2).startsWith("5G"), 5000));

			hold(3);
			assertArrayEquals(new long[] {250, 250}, shadowOf(vibrator()).getPattern());
			assertEquals(-1, shadowOf(vibrator()).getRepeat());
			assertTrue(App.waitFor(() -> line(1).equals("AREA 3 INSERITA "), 5000));
			assertTrue(panel.lines.contains("tasto 131 -> [AREA 3 INSERITA |_               ]"));
		}
	}

	@Test
	public void displayAndIndicatorsFollowTheReply() throws Exception {
		try (Panel panel = new Panel()) {
			connect(panel, 0, "");
			// icon() strips "_h", so these names match whichever size of drawable the screen uses.
			assertEquals("area_3_on", icon(area(3)));
			assertEquals("batteria_attiva", icon(led(2)));
			// Line 2 blinks after the typed keys: the cursor comes and goes.
			tap(7);
			assertTrue(App.waitFor(() -> line(2).startsWith("7_"), 5000));
			assertTrue(App.waitFor(() -> line(2).startsWith("7 "), 2000));
			assertTrue(App.waitFor(() -> line(2).startsWith("7_"), 2000));

			hold(3);
			assertTrue(App.waitFor(() -> icon(area(3)).equals("area_3_all"), 5000));
			hold(10);
			assertTrue(App.waitFor(() -> icon(led(2)).equals("batteria_on"), 5000));
			hold(13);
			assertTrue(App.waitFor(() -> line(1).startsWith("ALLARME"), 5000));
			// The armed area is in alarm: its icon blinks and the fast alarm sound loops.
			assertTrue(App.waitFor(() -> icon(area(3)).equals("area_3_on"), 2000));
			assertTrue(App.waitFor(() -> icon(area(3)).equals("area_3_all"), 2000));
			SoundPool loop = App.soundPool(keypad, "Effect_Audio_BeepFastLoop");
			assertTrue(App.waitFor(() -> !shadowOf(loop).getResourcePlaybacks(R.raw.beepfastloop).isEmpty(), 3000));
			// A loop value of -1 makes SoundPool repeat the sound until it is stopped.
			assertEquals(-1, shadowOf(loop).getResourcePlaybacks(R.raw.beepfastloop).get(0).loop);
			// A plain key ends the alarm sound: the looping stream stops and its pool is freed.
			tap(1);
			StreamSoundPool looped = Shadow.extract(loop);
			assertTrue(App.waitFor(() -> looped.released, 3000));
			// Every stream that was played has been both paused and stopped before the pool was
			// released.
			assertEquals(looped.played, looped.paused);
			assertEquals(looped.played, looped.stopped);
		}
	}

	@Test
	public void securityCodeConnectsOnlyWithTheSameCode() throws Exception {
		// Encryption types 1 to 3 each connect when both sides hold the same code; closeTheKeypad
		// is called here so the next pass opens a fresh keypad, and the teardown then finds this
		// one already destroyed.
		for (int type = 1; type <= 3; type++) {
			try (Panel panel = new Panel("--criptaggio", "" + type, "--codice", "482913")) {
				connect(panel, type, "482913");
				tap(2);
				assertTrue(App.waitFor(() -> line(2).startsWith("2_"), 5000));
				closeTheKeypad();
			}
		}
		try (Panel panel = new Panel("--criptaggio", "3", "--codice", "482913")) {
			// The code differs from the panel's in its last digit only, and the panel records no
			// line at all, not even the identification.
			openKeypad(panel.port, 3, "482914");
			assertTrue(App.waitFor(() -> VG.StatoConnessione_Gen == 90, 20000));
			assertFalse(key(1).isEnabled());
			assertTrue(panel.lines.isEmpty());
		}
	}

	@Test
	public void holdingDisconnectDisconnects() throws Exception {
		try (Panel panel = new Panel()) {
			connect(panel, 0, "");
			// A short press does nothing.
			pressConnect(200);
			assertEquals(10, VG.StatoConnessione_Gen);

			// 200 ms left the state at 10; a 2 s hold disconnects, vibrates once and resets the
			// button to Connetti.
			pressConnect(2000);
			assertNotNull(shadowOf(vibrator()).getPattern());
			assertEquals(-1, shadowOf(vibrator()).getRepeat());
			assertEquals(0, VG.StatoConnessione_Gen);
			assertEquals(keypad.getString(R.string.Mess_Disconnetti_OK_TastVirt, "Casa"), App.toastLine(R.id.text2));
			assertEquals(keypad.getString(R.string.Connetti), App.text(keypad, R.id.B_Connetti));
			assertFalse(key(1).isEnabled());
		}
	}

	@Test
	public void backDisconnectsAndReturnsToThePlantListWithoutThePassword() throws Exception {
		try (Panel panel = new Panel()) {
			App.acceptLicence();
			launcher = App.launch();
			entry = App.next(launcher.get(), Lib_DataEntry_Activity.class).get();
			// The password is set before connecting, so the final checks prove that coming back
			// from the keypad shows the list directly and skips the password layout.
			App.setPassword(entry, "segreto");
			openKeypadFromList(panel.port, 0, "");
			assertTrue(App.waitFor(() -> VG.StatoConnessione_Gen == 10, 15000));

			App.back(keypad);
			// Back alone only asks for confirmation; the keypad finishes only after the positive
			// button.
			assertFalse(keypad.isFinishing());
			assertEquals(keypad.getString(R.string.Mess_DisconnettiTastVirt, "Casa"), shadowOf(App.dialog()).getMessage().toString());
			App.press(AlertDialog.BUTTON_POSITIVE);
			assertTrue(keypad.isFinishing());
			assertEquals(0, VG.StatoConnessione_Gen);
			assertEquals(2, VG.StatoGen_Applicazione);

			launcher.pause().resume();
			entry = App.next(launcher.get(), Lib_DataEntry_Activity.class).get();
			assertTrue(App.visible(entry, it.luca.Lib_DataEntry.R.id.LLy_ListaImp));
			assertFalse(App.visible(entry, it.luca.Lib_DataEntry.R.id.LLy_Password));
		}
	}

	@Test
	public void aRecreatedKeypadDisconnectsAndConnectsAgain() throws Exception {
		try (Panel panel = new Panel()) {
			connect(panel, 0, "");
			controller.recreate();
			keypad = controller.get();
			// The recreated activity keeps the connection state at 10 without connecting again.
			assertEquals(10, VG.StatoConnessione_Gen);
			pressConnect(2000);
			assertEquals(0, VG.StatoConnessione_Gen);

			// A zero-length press reconnects when disconnected, while the same short press did
			// nothing when connected.
			pressConnect(0);
			assertTrue(App.waitFor(() -> VG.StatoConnessione_Gen == 10, 15000));
			tap(6);
			assertTrue(App.waitFor(() -> line(2).startsWith("6_"), 5000));
		}
	}

	@Test
	public void aPanelThatStopsAnsweringIsDisconnected() throws Exception {
		// No try-with-resources here, because closing the panel mid-test is the event under test;
		// the wait below allows up to 60 s for the keypad to notice.
		Panel panel = new Panel();
		connect(panel, 0, "");
		panel.close();
		assertTrue(App.waitFor(() -> VG.StatoConnessione_Gen == 0, 60000));
		assertEquals(keypad.getString(R.string.Err_Disconnetti_Forzato, "\n", "2"), App.toastLine(R.id.text2));
		assertFalse(key(1).isEnabled());
	}

	@Test
	public void leavingWhileConnectedPostsTheNotificationAndComingBackResumes() throws Exception {
		try (Panel panel = new Panel()) {
			connect(panel, 0, "");
			NotificationManager notifications = (NotificationManager) keypad.getSystemService(Context.NOTIFICATION_SERVICE);
			// Stopping the activity while connected moves the state to 50 and posts one
			// notification; restarting returns the state to 10 and removes it.
			controller.pause().stop();
			assertEquals(50, VG.StatoConnessione_Gen);
			assertEquals(1, shadowOf(notifications).getAllNotifications().size());

			controller.restart().start().resume();
			assertEquals(10, VG.StatoConnessione_Gen);
			assertEquals(0, shadowOf(notifications).getAllNotifications().size());
			tap(4);
			assertTrue(App.waitFor(() -> line(2).startsWith("4_"), 5000));
		}
	}

	// ---------------------------------------------------------------------------------------

	/** From the app's start: a plant pointing at the panel, and the row menu's Connect. */
	private void openKeypad(int port, int crypt, String code) {
		// Runs the full start each time, so a second call within one test goes back through the
		// licence and the plant list.
		App.acceptLicence();
		launcher = App.launch();
		entry = App.next(launcher.get(), Lib_DataEntry_Activity.class).get();
		// The free version keeps one plant: an earlier one makes room.
		if (Gestione_File.NumImpPresenti > 0) {
			App.tapMenu(App.openMenu(entry, 0), "Rimuovi");
			App.press(AlertDialog.BUTTON_POSITIVE);
		}
		// Key vibration on, as the settings page sets it.
		App.tap(entry, it.luca.Lib_DataEntry.R.id.B_Open_ImpSis);
		((Spinner) entry.findViewById(it.luca.Lib_DataEntry.R.id.Spinner_Vibrazione)).setSelection(3);
		// Spinner reports a selection through a posted callback, so the looper is idled before
		// Save reads the chosen value.
		App.idle();
		App.tap(entry, it.luca.Lib_DataEntry.R.id.B_InsDatiSis_Salva);
		openKeypadFromList(port, crypt, code);
	}

	private void openKeypadFromList(int port, int crypt, String code) {
		// The plant name "Casa" is what the toasts and dialogs receive as their argument in the
		// assertions above.
		App.addPlant(entry, "Casa", "127.0.0.1", "" + port, crypt, code);
		App.tapMenu(App.openMenu(entry, 0), "Connetti");
		// Connetti finishes the list and sets StatoGen_Applicazione to 3 only when the connection
		// may start; the launcher is then paused and resumed before App.next returns the keypad
		// controller.
		assertTrue(App.waitFor(() -> entry.isFinishing(), 3000));
		assertEquals(3, VG.StatoGen_Applicazione);
		launcher.pause().resume();
		controller = App.next(launcher.get(), Lib_KVD_Activity.class);
		keypad = controller.get();
	}

	private void connect(Panel panel, int crypt, String code) {
		openKeypad(panel.port, crypt, code);
		assertTrue(App.waitFor(() -> VG.StatoConnessione_Gen == 10, 15000));
	}

	/** Presses the connect button for {@code millis} of real time. */
	private void pressConnect(long millis) {
		// The hold time decides the action: in these tests 0 ms connects when disconnected, 200 ms
		// does nothing when connected, and 2000 ms disconnects.
		View button = keypad.findViewById(R.id.B_Connetti);
		App.touch(button, MotionEvent.ACTION_DOWN);
		App.run(millis);
		App.touch(button, MotionEvent.ACTION_UP);
	}

	private Vibrator vibrator() {
		return (Vibrator) keypad.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private View key(int number) {
		return keypad.findViewById(id("T" + number));
	}

	private View area(int number) {
		return keypad.findViewById(id("Iw_Area" + number));
	}

	private View led(int number) {
		return keypad.findViewById(id("Iw_LedTecnici" + number));
	}

	private void tap(int number) {
		App.touch(key(number), MotionEvent.ACTION_DOWN);
		App.touch(key(number), MotionEvent.ACTION_UP);
	}

	/** Holds a key for about two seconds, so it is sent as a function key. */
	private void hold(int number) {
		App.touch(key(number), MotionEvent.ACTION_DOWN);
		App.run(2000);
		App.touch(key(number), MotionEvent.ACTION_UP);
	}

	private String line(int row) {
		StringBuilder text = new StringBuilder();
		// Each display row has 16 cells with ids such as TextView_2_07 for row 2, column 7; the
		// text of each cell is appended in order, so "5_" followed by spaces reads as one
		// 16-character line.
		for (int i = 1; i <= 16; i++) {
			text.append(((TextView) keypad.findViewById(id(String.format("TextView_%d_%02d", row, i)))).getText());
		}
		return text.toString();
	}

	private int id(String name) {
		// Views are found by resource name; getIdentifier returns 0 for a name with no matching
		// id.
		return keypad.getResources().getIdentifier(name, "id", keypad.getPackageName());
	}

	/** The icon a view shows, by name, whichever of the two sizes the screen takes. */
	private String icon(View view) {
		// For example, "area_3_on_h" becomes "area_3_on"; replace removes every "_h" in the name,
		// not only a final one.
		return keypad.getResources().getResourceEntryName(App.resId(view.getBackground())).replace("_h", "");
	}
}
