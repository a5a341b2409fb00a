/*
 * Robolectric tests of the Skp_Free launcher activity and the data entry activity it starts. They
 * check that creation fills the static VG fields, and that each resume routes by
 * VG.StatoGen_Applicazione. They also cover the licence dialog, whose acceptance is stored in
 * shared preferences. Tests set VG fields directly to drive the launcher's routing.
 */
package it.luca.Skp_Free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import Base.VG;
import it.luca.App;
import it.luca.Lib_DataEntry.Lib_DataEntry_Activity;
import it.luca.Lib_KVD.Lib_KVD_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherFillsVgAndStartsDataEntry() {
		Skp_Free_Activity launcher = App.launch().get();
		assertEquals("Keypad Free", VG.NomeProgramma);
		assertEquals("Keypad Free 1.5", VG.NomeProgrammaVersRelease);
		assertEquals("DefSis-Free.dat", VG.NomeFileSis);
		assertEquals("DefImp-Free.dat", VG.NomeFileImp);
		assertEquals("Keypad-Free", VG.NomeFolderImp);
		// " Keypad  V1.5.1 " on line 2, since VersModifica is 1
		assertEquals(" Keypad  V1.5.1 ", text(VG.SetDisplay_L2_NomePersonalizzazione));
		assertEquals("     Zenta      ", text(VG.SetDisplay_L1_NomePersonalizzazione));
		assertEquals(1, VG.StatoGen_Applicazione);
		// getNextStartedActivity consumes the intent, so each intent can be checked only once.
		assertEquals(Lib_DataEntry_Activity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resumeRoutesByState() {
		ActivityController<Skp_Free_Activity> launcher = App.launch();
		// Consumes the start made at creation, so the checks below see only intents sent by each
		// resume.
		shadowOf(launcher.get()).getNextStartedActivity();

		// State 3 routes to the KVD activity.
		VG.StatoGen_Applicazione = 3;
		launcher.pause().resume();
		assertEquals(Lib_KVD_Activity.class.getName(), shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());

		// State 2 routes back to data entry, and the launcher stays open.
		VG.StatoGen_Applicazione = 2;
		launcher.pause().resume();
		assertEquals(Lib_DataEntry_Activity.class.getName(), shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(launcher.get().isFinishing());

		// State 9 starts nothing and finishes the launcher, resetting both the state and the
		// password attempts to 0.
		VG.StatoGen_Applicazione = 9;
		VG.TentativiInsPassword = 2;
		launcher.pause().resume();
		assertNull(shadowOf(launcher.get()).getNextStartedActivity());
		assertTrue(launcher.get().isFinishing());
		assertEquals(0, VG.StatoGen_Applicazione);
		assertEquals(0, VG.TentativiInsPassword);
	}

	@Test
	public void licenceShownUntilAccepted() {
		Skp_Free_Activity launcher = App.launch().get();
		Lib_DataEntry_Activity entry = App.next(launcher, Lib_DataEntry_Activity.class).get();
		AlertDialog licence = App.dialog();
		assertTrue(licence.isShowing());
		// Not cancelable: the dialog can only be closed by one of its buttons.
		assertFalse(shadowOf(licence).isCancelable());
		assertEquals(entry.getString(it.luca.Lib_DataEntry.R.string.eula_title), shadowOf(licence).getTitle().toString());
		assertTrue(shadowOf(licence).getMessage().toString().startsWith("CONTRATTO DI LICENZA"));
		// Stays false while the licence is pending; it is true on a start after acceptance.
		assertFalse(entry.NonAccettato_Eula);

		App.press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(licence.isShowing());
		// Acceptance is stored as "eula.accettata" in the private "eula" preferences, which the
		// next start reads.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accettata", false));

		// The next start finds the acceptance and shows nothing.
		Lib_DataEntry_Activity again = App.next(App.launch().get(), Lib_DataEntry_Activity.class).get();
		assertTrue(again.NonAccettato_Eula);
		// The latest dialog is still the first one, so the second start showed none.
		assertSame(licence, App.dialog());
	}

	@Test
	public void refusingTheLicenceClosesTheProgram() {
		ActivityController<Skp_Free_Activity> launcher = App.launch();
		Lib_DataEntry_Activity entry = App.next(launcher.get(), Lib_DataEntry_Activity.class).get();
		// The negative button refuses the licence.
		App.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(entry.isFinishing());
		// Refusal leaves state 9, which the earlier routing test shows makes the launcher finish
		// on resume.
		assertEquals(9, VG.StatoGen_Applicazione);
		launcher.pause().resume();
		assertTrue(launcher.get().isFinishing());
	}

	/**
	 * Builds a string from display codes, one char per int, e.g. {32, 75} gives " K".
	 */
	private static String text(int[] codes) {
		StringBuilder s = new StringBuilder();
		for (int c : codes) {
			s.append((char) c);
		}
		return s.toString();
	}
}
