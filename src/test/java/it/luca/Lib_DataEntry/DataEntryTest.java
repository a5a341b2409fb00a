/*
 * Robolectric tests that drive the data entry screen as a user would, through the App helpers, and
 * check what it shows and what it writes. Each test starts from App.startDataEntry, which resets
 * the shared VG state, accepts the licence on one start and returns the screen of a second start.
 * Results are read back from the files in the external "Keypad-Free" folder, the static display
 * arrays and counters of Gestione_File, the latest toast, dialog or popup, and VG fields. Static
 * state carries from one start to the next within a test, so a later start sees what an earlier
 * one saved. The private helpers at the end act on the screen held in the entry field.
 */
package it.luca.Lib_DataEntry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import Base.VG;
import IxvoLix.Gestione_File;
import it.luca.App;
import it.luca.Lib_KVD.Lib_KVD_Activity;
import it.luca.Skp_Free.Skp_Free_Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataEntryTest {

	/**
	 * The screen of the latest start; every helper below acts on it, so each new start must store
	 * its screen here before those helpers run again.
	 */
	private Lib_DataEntry_Activity entry;

	@Test
	public void firstStartCreatesTheFilesAndLaterStartsListThePlants() {
		entry = App.startDataEntry();
		// The first start writes the system file at once, but the plant file appears only after
		// the first plant is saved.
		File folder = new File(Environment.getExternalStorageDirectory(), "Keypad-Free");
		assertTrue(new File(folder, "DefSis-Free.dat").exists());
		assertFalse(new File(folder, "DefImp-Free.dat").exists());
		assertTrue(App.visible(entry, R.id.LLy_ListaImp));
		assertEquals(0, list().getAdapter().getCount());

		addPlant("Casa", "127.0.0.1", "5000");
		assertTrue(new File(folder, "DefImp-Free.dat").exists());

		// A fresh start reads the plant back from the file. The row shows the description, the
		// address joined to the port with a colon, and icon v_s, which becomes v_a once the plant
		// is made the default.
		entry = App.startDataEntry();
		assertEquals(1, list().getAdapter().getCount());
		View row = row(0);
		assertEquals("Casa", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
		assertEquals("127.0.0.1:5000", ((TextView) row.findViewById(R.id.textView3)).getText().toString());
		assertEquals(R.drawable.v_s, App.resId(((ImageView) row.findViewById(R.id.i_more1)).getDrawable()));
	}

	@Test
	public void passwordPageOpensTheListWithTheRightPassword() {
		entry = App.startDataEntry();
		setPassword("segreto");

		entry = App.startDataEntry();
		assertTrue(App.visible(entry, R.id.LLy_Password));
		assertFalse(App.visible(entry, R.id.LLy_ListaImp));
		enterPassword("sbagliata");
		// Each wrong password shows the remaining-tries text with the count appended: 2 after the
		// first miss, 1 after the second.
		assertEquals(entry.getString(R.string.Password_Tentativi_Rimanenti) + 2, ShadowToast.getTextOfLatestToast());
		enterPassword("sbaglia2");
		assertEquals(entry.getString(R.string.Password_Tentativi_Rimanenti) + 1, ShadowToast.getTextOfLatestToast());
		assertTrue(App.visible(entry, R.id.LLy_Password));
		enterPassword("segreto");
		assertTrue(App.visible(entry, R.id.LLy_ListaImp));
		// State 2 goes with the plant list shown and the screen still running, as in the
		// no-connection test further down.
		assertEquals(2, VG.StatoGen_Applicazione);
		assertFalse(entry.isFinishing());
	}

	@Test
	public void theRightPasswordOpensThePlantsAfterTheSystemFileIsGone() {
		entry = App.startDataEntry();
		addPlant("Casa", "127.0.0.1", "5000");
		setPassword("segreto");
		entry = App.startDataEntry();
		assertTrue(App.visible(entry, R.id.LLy_Password));
		// The system file is deleted while the password page is already showing, so the right
		// password must still open the list and its one plant.
		assertTrue(new File(new File(Environment.getExternalStorageDirectory(), "Keypad-Free"), "DefSis-Free.dat").delete());
		enterPassword("segreto");
		assertTrue(App.visible(entry, R.id.LLy_ListaImp));
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void thirdWrongPasswordClosesTheProgram() {
		entry = App.startDataEntry();
		setPassword("segreto");
		// The launcher's controller is kept so that, once the third miss closes the screen with
		// state 9, resuming the launcher can be shown to finish it too.
		ActivityController<Skp_Free_Activity> launcher = launchWithLicence();
		entry = App.next(launcher.get(), Lib_DataEntry_Activity.class).get();
		enterPassword("uno");
		enterPassword("due");
		assertFalse(entry.isFinishing());
		enterPassword("tre");
		assertTrue(entry.isFinishing());
		assertEquals(9, VG.StatoGen_Applicazione);
		launcher.pause().resume();
		assertTrue(launcher.get().isFinishing());
	}

	@Test
	public void settingsPageShowsAndSavesTheStoredValues() {
		entry = App.startDataEntry();
		App.tap(entry, R.id.B_Open_ImpSis);
		assertTrue(App.visible(entry, R.id.LLy_DatiSys));
		// Spinner positions are saved and must come back after a new start; the password box stays
		// unchecked because it was never ticked.
		select(R.id.Spinner_AudioTasti, 3);
		select(R.id.Spinner_AudioAll, 2);
		select(R.id.Spinner_Vibrazione, 1);
		select(R.id.Spinner_ConnettiAuto, 2);
		App.tap(entry, R.id.B_InsDatiSis_Salva);
		assertTrue(App.visible(entry, R.id.LLy_ListaImp));

		entry = App.startDataEntry();
		App.tap(entry, R.id.B_Open_ImpSis);
		assertEquals(3, spinner(R.id.Spinner_AudioTasti).getSelectedItemPosition());
		assertEquals(2, spinner(R.id.Spinner_AudioAll).getSelectedItemPosition());
		assertEquals(1, spinner(R.id.Spinner_Vibrazione).getSelectedItemPosition());
		assertEquals(2, spinner(R.id.Spinner_ConnettiAuto).getSelectedItemPosition());
		assertFalse(((android.widget.CheckBox) entry.findViewById(R.id.CB_UsaPw)).isChecked());

		App.tap(entry, R.id.B_InsDatiSis_Cancella);
		assertTrue(App.visible(entry, R.id.LLy_ListaImp));
	}

	@Test
	public void savingSettingsChecksThePasswordAndItsConfirmation() {
		entry = App.startDataEntry();
		App.tap(entry, R.id.B_Open_ImpSis);
		App.tap(entry, R.id.CB_UsaPw);
		assertTrue(entry.findViewById(R.id.Password).isEnabled());

		// Each refusal shows a toast whose second line is Err_Number and a code: 51 for empty
		// fields, 50 for fields that differ, 52 for blanks only, and the settings page stays open.
		App.tap(entry, R.id.B_InsDatiSis_Salva);
		assertWarning(R.string.Att_Pass_ConfPass_Ko, 51);
		App.type(entry, R.id.Password, "abc");
		App.type(entry, R.id.Conf_password, "abd");
		App.tap(entry, R.id.B_InsDatiSis_Salva);
		assertWarning(R.string.Att_Pass_ConfPass_Ko, 50);
		App.type(entry, R.id.Password, "   ");
		App.type(entry, R.id.Conf_password, "   ");
		App.tap(entry, R.id.B_InsDatiSis_Salva);
		assertWarning(R.string.Att_Pass_ConfPass_Ko, 52);
		assertTrue(App.visible(entry, R.id.LLy_DatiSys));
	}

	@Test
	public void switchingThePasswordReencryptsThePlantFile() throws Exception {
		entry = App.startDataEntry();
		addPlant("Casa", "127.0.0.1", "5000");
		setPassword("segreto");
		Gestione_File files = new Gestione_File();
		// Mode 0 returns 18 once the plant file is written under the password; the same code
		// appears in the read-mode test below.
		assertEquals(18, files.EseguiDecript_Lettura_Imp(0, null, 0));

		entry = App.startDataEntry();
		enterPassword("segreto");
		assertEquals(1, list().getAdapter().getCount());

		App.tap(entry, R.id.B_Open_ImpSis);
		App.tap(entry, R.id.CB_UsaPw);
		App.tap(entry, R.id.B_InsDatiSis_Salva);
		// Unticking the password and saving writes the plant file again, so mode 0 reads it with 0
		// and the next start goes straight to the list.
		assertEquals(0, files.EseguiDecript_Lettura_Imp(0, null, 0));

		entry = App.startDataEntry();
		assertTrue(App.visible(entry, R.id.LLy_ListaImp));
		assertEquals("Casa", Gestione_File.ST_ListaDisplay_None[0]);
	}

	@Test
	public void settingsTriesVibrateAndPlayAtTheChosenLevel() throws Exception {
		entry = App.startDataEntry();
		App.tap(entry, R.id.B_Open_ImpSis);
		select(R.id.Spinner_Vibrazione, 3);
		App.tap(entry, R.id.B_VibraAll_Label);
		android.os.Vibrator vibrator = (android.os.Vibrator) entry.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration level 3 gives the pattern {150, 150}, and repeat -1 means it plays once.
		assertArrayEquals(new long[] {150, 150}, shadowOf(vibrator).getPattern());
		assertEquals(-1, shadowOf(vibrator).getRepeat());

		select(R.id.Spinner_AudioTasti, 2);
		App.tap(entry, R.id.B_usaAudio_Label);
		// The SoundPool is taken by reflection from Effect's sound field. Key audio at position 2
		// plays button1 at volume 0.3, and alarm audio at position 4 plays beepfastloop at 1.0.
		ShadowSoundPool keys = shadowOf(App.soundPool(entry, "Effect_AudioTasti"));
		assertEquals(0.3f, keys.getResourcePlaybacks(R.raw.button1).get(0).leftVolume, 0.001f);

		select(R.id.Spinner_AudioAll, 4);
		App.tap(entry, R.id.B_usaAudioAll_Label);
		ShadowSoundPool alarm = shadowOf(App.soundPool(entry, "Effect_AudioAllarme"));
		assertEquals(1.0f, alarm.getResourcePlaybacks(R.raw.beepfastloop).get(0).leftVolume, 0.001f);
	}

	@Test
	public void addingAPlantStartsFromTheDemoValuesAndChecksTheFields() {
		entry = App.startDataEntry();
		App.tap(entry, R.id.B_ListaImp_Add);
		assertTrue(App.visible(entry, R.id.LLy_DatiImpianto));
		// A new plant starts from demo values with encryption position 1; App.addPlant sets
		// position 0 before it saves.
		assertEquals("Produttore", App.text(entry, R.id.DescrizioneImpianto));
		assertEquals("produttore.example", App.text(entry, R.id.ET_IndirizzoTcp));
		assertEquals("2102", App.text(entry, R.id.ET_PortaTcp));
		assertEquals(1, spinner(R.id.Spinner_Criptaggio).getSelectedItemPosition());

		// Saving checks the fields in order with codes 60, 61 and 62: an empty description, a
		// two-character address, then an empty port.
		App.type(entry, R.id.DescrizioneImpianto, "");
		App.tap(entry, R.id.B_DatiImpianto_Salva);
		assertWarning(R.string.Att_Descrizione_Imp_Ko, 60);
		App.type(entry, R.id.DescrizioneImpianto, "Ufficio");
		App.type(entry, R.id.ET_IndirizzoTcp, "ab");
		App.tap(entry, R.id.B_DatiImpianto_Salva);
		assertWarning(R.string.Att_IndTcp_Imp_Ko, 61);
		App.type(entry, R.id.ET_IndirizzoTcp, "10.0.0.1");
		App.type(entry, R.id.ET_PortaTcp, "");
		App.tap(entry, R.id.B_DatiImpianto_Salva);
		assertWarning(R.string.Att_Porta_Imp_Ko, 62);
		App.type(entry, R.id.ET_PortaTcp, "2102");
		App.tap(entry, R.id.B_DatiImpianto_Salva);

		assertTrue(App.visible(entry, R.id.LLy_ListaImp));
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Ufficio", Gestione_File.ST_ListaDisplay_None[0]);
		assertEquals("10.0.0.1:2102", Gestione_File.ST_ListaDisplay_Ip[0]);

		// The free version keeps one plant.
		App.tap(entry, R.id.B_ListaImp_Add);
		assertTrue(App.visible(entry, R.id.LLy_ListaImp));
		// The refusal shows in the second line of the custom toast, and the list stays shown.
		assertEquals(entry.getString(R.string.Mess_VersioneFree_imp), App.toastLine(R.id.text2));
	}

	@Test
	public void rowMenuModifiesAPlantInPlace() {
		entry = App.startDataEntry();
		addPlant("Casa", "127.0.0.1", "5000");
		// The plant's Rn code is noted so the edit can be shown to keep it: Modifica rewrites the
		// same entry and adds no second one.
		String code = Gestione_File.ST_ListaDisplay_Rn[0];
		// With auto-connect off, the row menu has four items; mode 1 adds Predefinito, as checked
		// further down.
		assertEquals("[Connetti, Modifica, Rimuovi, Chiudi]", menuTitles(openMenu(0)));

		App.tapMenu(openMenu(0), "Modifica");
		assertTrue(App.visible(entry, R.id.LLy_DatiImpianto));
		assertEquals("Casa", App.text(entry, R.id.DescrizioneImpianto));
		assertEquals("127.0.0.1", App.text(entry, R.id.ET_IndirizzoTcp));
		assertEquals("5000", App.text(entry, R.id.ET_PortaTcp));
		App.type(entry, R.id.DescrizioneImpianto, "Casa al mare");
		App.tap(entry, R.id.B_DatiImpianto_Salva);

		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Casa al mare", ((TextView) row(0).findViewById(R.id.textView2)).getText().toString());
		assertEquals(code, Gestione_File.ST_ListaDisplay_Rn[0]);
	}

	@Test
	public void rowMenuRemovesAPlantAfterConfirmationAndCloses() throws Exception {
		entry = App.startDataEntry();
		addPlant("Casa", "127.0.0.1", "5000");
		PopupWindow menu = openMenu(0);
		// Chiudi only closes the popup. Rimuovi asks first: the negative button keeps the plant,
		// and the positive one empties the list, the file and NumImpPresenti.
		App.tapMenu(menu, "Chiudi");
		assertFalse(menu.isShowing());
		assertEquals(1, list().getAdapter().getCount());

		App.tapMenu(openMenu(0), "Rimuovi");
		assertTrue(App.dialog().isShowing());
		App.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, list().getAdapter().getCount());
		App.tapMenu(openMenu(0), "Rimuovi");
		App.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(0, new Gestione_File().EseguiDecript_Lettura_Imp(0, null, 0));
		assertEquals(0, Gestione_File.NumImpPresenti);
	}

	@Test
	public void rowMenuSetsTheDefaultPlantInAutoConnectMode1() {
		entry = App.startDataEntry();
		addPlant("Casa", "127.0.0.1", "5000");
		setAutoConnect(1);
		assertEquals("[Connetti, Modifica, Predefinito, Rimuovi, Chiudi]", menuTitles(openMenu(0)));
		App.tapMenu(openMenu(0), "Predefinito");
		// The toast joins "Impianto", the description and " \n" before the confirmation text.
		assertEquals("Impianto Casa \n" + entry.getString(R.string.Set_Impianto_Def_Sys), App.toastLine(R.id.text2));
		// The default is stored as the plant's Rn code, N_Imp_Predefinito_Ultimo holds its row
		// index 0, and the row icon turns to v_a.
		assertEquals(Gestione_File.ST_ListaDisplay_Rn[0], VG.Dati_Configurazione_0.getImp_Default());
		assertEquals(0, VG.N_Imp_Predefinito_Ultimo);
		assertEquals(R.drawable.v_a, App.resId(((ImageView) row(0).findViewById(R.id.i_more1)).getDrawable()));
	}

	@Test
	public void laterStartConnectsToTheDefaultPlant() {
		entry = App.startDataEntry();
		addPlant("Casa", "127.0.0.1", "5000");
		setAutoConnect(1);
		App.tapMenu(openMenu(0), "Predefinito");

		ActivityController<Skp_Free_Activity> launcher = launchWithLicence();
		entry = App.next(launcher.get(), Lib_DataEntry_Activity.class).get();
		// With a default set in mode 1, the next start finishes the entry screen at once with
		// state 3, connection state 5 and the plant loaded. Resuming the launcher then starts the
		// KVD screen.
		assertTrue(entry.isFinishing());
		assertEquals(3, VG.StatoGen_Applicazione);
		assertEquals(5, VG.StatoConnessione_Gen);
		assertEquals("Casa", VG.Dati_Impianto_0.getDescrizione());
		launcher.pause().resume();
		assertEquals(Lib_KVD_Activity.class.getName(), shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartConnectsToTheLastConnectedPlantInMode2() throws Exception {
		entry = App.startDataEntry();
		addPlant("Casa", "127.0.0.1", "5000");
		setAutoConnect(2);
		// Connetti works on the app's own threads, so real time must pass before idle can run what
		// they post; after that the screen has finished and the plant is recorded as the last one
		// connected.
		App.tapMenu(openMenu(0), "Connetti");
		Thread.sleep(300);
		App.idle();
		assertTrue(entry.isFinishing());
		assertEquals(Gestione_File.ST_ListaDisplay_Rn[0], VG.Dati_Configurazione_0.getUltimo_Imp_Connesso());

		// In mode 2 the next start connects to that last plant without any menu tap.
		entry = App.startDataEntry();
		assertTrue(entry.isFinishing());
		assertEquals(3, VG.StatoGen_Applicazione);
	}

	@Test
	public void nothingConnectsWithoutTheLicenceOrInMode0() {
		entry = App.startDataEntry();
		addPlant("Casa", "127.0.0.1", "5000");
		// Modifica followed by cancel leaves the plant as it was. Auto-connect is still off, so
		// the next start stays on the list in state 2.
		App.tapMenu(openMenu(0), "Modifica");
		App.tap(entry, R.id.B_DatiImpianto_Cancella);
		entry = App.startDataEntry();
		assertFalse(entry.isFinishing());
		assertEquals(2, VG.StatoGen_Applicazione);

		setAutoConnect(1);
		App.tapMenu(openMenu(0), "Predefinito");
		// Clearing the licence preference and launching without App's acceptance brings back the
		// licence dialog, and no connection starts even with a default set in mode 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("eula", Context.MODE_PRIVATE).edit().clear().commit();
		entry = App.next(App.launch().get(), Lib_DataEntry_Activity.class).get();
		assertTrue(App.dialog().isShowing());
		assertFalse(entry.isFinishing());
		assertEquals(2, VG.StatoGen_Applicazione);
	}

	@Test
	public void infoPageShowsProgramDeviceAndLogos() {
		entry = App.startDataEntry();
		App.tap(entry, R.id.B_Info);
		assertTrue(App.visible(entry, R.id.LLy_Info));
		assertEquals("Keypad Free", App.text(entry, R.id.Nome_Programma));
		assertEquals("Versione 1.5.1", App.text(entry, R.id.Versione_Programma));
		assertTrue(App.text(entry, R.id.CodiceModello).endsWith(Build.MODEL));
		assertTrue(App.text(entry, R.id.VersioneAndroid).contains(" " + Build.VERSION.RELEASE + " "));
		assertTrue(App.text(entry, R.id.NumeroBuild).endsWith(Build.DISPLAY));
		// assertSame requires the very drawable objects held in VG as the backgrounds, not copies.
		assertSame(VG.Icona_LogoNomeProgramma, entry.findViewById(R.id.Image_Scritta_Logo).getBackground());
		assertSame(VG.Icona_LogoPersonalizzazione_sito, entry.findViewById(R.id.Image_Logo_Securforce).getBackground());
		assertTrue(App.text(entry, R.id.IndSitoSecurforce).startsWith("Sito web: "));
		assertTrue(App.text(entry, R.id.IndMailSecurforce).startsWith("Mail: "));
		App.tap(entry, R.id.B_InsDatiSis_Cancella_IS);
		assertTrue(App.visible(entry, R.id.LLy_ListaImp));
	}

	@Test
	public void backReturnsToTheListAndFromTheListAsksToExit() {
		ActivityController<Skp_Free_Activity> launcher = launchWithLicence();
		entry = App.next(launcher.get(), Lib_DataEntry_Activity.class).get();
		App.tap(entry, R.id.B_Info);
		// Back from the info page or the settings page returns to the list. Back from the list
		// asks Conf_Out_Program, where the negative button keeps the app running and the positive
		// one sets state 9.
		back();
		assertTrue(App.visible(entry, R.id.LLy_ListaImp));
		App.tap(entry, R.id.B_Open_ImpSis);
		back();
		assertTrue(App.visible(entry, R.id.LLy_ListaImp));
		assertFalse(entry.isFinishing());

		back();
		assertEquals(entry.getString(R.string.Conf_Out_Program), shadowOf(App.dialog()).getMessage().toString());
		App.press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(entry.isFinishing());
		back();
		App.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(entry.isFinishing());
		assertEquals(9, VG.StatoGen_Applicazione);
		launcher.pause().resume();
		assertTrue(launcher.get().isFinishing());
	}

	@Test
	public void leavingTheScreenEndsItsPollingThread() {
		ActivityController<Lib_DataEntry_Activity> screen = App.next(launchWithLicence().get(), Lib_DataEntry_Activity.class);
		entry = screen.get();
		// Each running screen has exactly one polling thread. Pause and stop must end it within
		// 1000 ms, and a restart after 200 ms of real time must start a new one.
		assertEquals(1, pollingThreads());
		// Home, and back to the app a while later
		screen.pause().stop();
		assertTrue(App.waitFor(() -> pollingThreads() == 0, 1000));
		App.run(200);
		screen.restart().resume();
		assertEquals(1, pollingThreads());
	}

	@Test
	public void plantFileReadModesAndErrors() throws Exception {
		App.startDataEntry();
		Gestione_File files = new Gestione_File();
		// No plant file yet
		assertEquals(22, files.EseguiDecript_Lettura_Imp(0, null, 0));
		// A plant is built in VG, appended to the list and written in mode 1 while a password is
		// stored in the configuration.
		VG.Dati_Impianto_0 = new Base.Dati_Impianto(0);
		VG.Dati_Impianto_0.setDescrizione("Casa");
		files.AggiungiNewImp_StrutturaAFile();
		int[] password = files.CodificaPassword("pw");
		VG.Dati_Configurazione_0.setPassword(password);
		assertEquals(0, files.EseguiCript_Scrittura_Imp(1));

		// Only mode 1 reads that file: modes 0 and 3 return 18, and mode 2 returns 18 when given a
		// different password.
		assertEquals(0, files.EseguiDecript_Lettura_Imp(1, null, 0));
		assertEquals("Casa", Gestione_File.ST_ListaDisplay_None[0]);
		assertEquals(18, files.EseguiDecript_Lettura_Imp(0, null, 0));
		assertEquals(18, files.EseguiDecript_Lettura_Imp(3, null, 0));
		assertEquals(18, files.EseguiDecript_Lettura_Imp(2, files.CodificaPassword("altra"), 0));
		// The stored password is replaced, so mode 2 succeeds only through the password passed as
		// its argument.
		VG.Dati_Configurazione_0.setPassword(new int[8]);
		assertEquals(0, files.EseguiDecript_Lettura_Imp(2, password, 0));
		assertEquals(1, Gestione_File.NumImpPresenti);

		// Written again in mode 0, the file reads in modes 3 and 0, while mode 2 with the password
		// now returns 18.
		assertEquals(0, files.EseguiCript_Scrittura_Imp(0));
		assertEquals(0, files.EseguiDecript_Lettura_Imp(3, null, 0));
		assertEquals(0, files.EseguiDecript_Lettura_Imp(0, null, 0));
		assertEquals(18, files.EseguiDecript_Lettura_Imp(2, password, 0));

		// An object of another class in either file is refused, not made.
		files.list_Imp.add(new java.util.Date());
		assertEquals(0, files.EseguiCript_Scrittura_Imp(0));
		// The foreign object makes the read return 16 and leave list_Imp empty; the system file
		// behaves the same.
		assertEquals(16, files.EseguiDecript_Lettura_Imp(0, null, 0));
		assertTrue(files.list_Imp.isEmpty());
		files.list_Sis.add(new java.util.Date());
		assertEquals(0, files.EseguiCript_Scrittura_Sis(0));
		assertEquals(16, files.EseguiDecript_Lettura_Sis(0));
	}

	// ---------------------------------------------------------------------------------------

	private static ActivityController<Skp_Free_Activity> launchWithLicence() {
		// Accepts the licence on one start, then launches a fresh app and returns the launcher
		// controller, so the tests can check whether it finishes.
		App.acceptLicence();
		return App.launch();
	}

	private void addPlant(String description, String address, String port) {
		// Encryption position 0 and an empty code save the plant without encryption.
		App.addPlant(entry, description, address, port, 0, "");
	}

	private void setPassword(String password) {
		App.setPassword(entry, password);
	}

	/**
	 * Opens the settings, picks the auto-connect mode, saves and checks that the list is back: 0
	 * is off, 1 uses the default plant, 2 uses the last plant connected.
	 */
	private void setAutoConnect(int mode) {
		App.tap(entry, R.id.B_Open_ImpSis);
		select(R.id.Spinner_ConnettiAuto, mode);
		App.tap(entry, R.id.B_InsDatiSis_Salva);
		assertTrue(App.visible(entry, R.id.LLy_ListaImp));
	}

	private void enterPassword(String password) {
		App.type(entry, R.id.ET_EntryPass, password);
		App.tap(entry, R.id.B_Conf_Pw);
	}

	/** The live polling threads that post to this screen's handler. */
	private int pollingThreads() {
		// Only Th_Base threads whose enclosing instance, reached through the this$0 field, is the
		// current screen are counted, so threads left from earlier starts in the same test don't
		// change the count.
		int count = 0;
		try {
			java.lang.reflect.Field outer = Lib_DataEntry_Activity.Th_Base.class.getDeclaredField("this$0");
			outer.setAccessible(true);
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof Lib_DataEntry_Activity.Th_Base && thread.isAlive() && outer.get(thread) == entry) {
					count++;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return count;
	}

	private void back() {
		App.back(entry);
	}

	private Spinner spinner(int id) {
		return (Spinner) entry.findViewById(id);
	}

	/**
	 * Idling after setSelection lets the spinner's selection listener run before the next step
	 * reads or saves.
	 */
	private void select(int id, int position) {
		spinner(id).setSelection(position);
		App.idle();
	}

	private ListView list() {
		return (ListView) entry.findViewById(R.id.LV_Impianti);
	}

	private View row(int position) {
		return App.row(entry, position);
	}

	private PopupWindow openMenu(int position) {
		return App.openMenu(entry, position);
	}

	/**
	 * Builds "[A, B]" from the popup rows in screen order, so a wrong item or a wrong order fails
	 * the comparison.
	 */
	private static String menuTitles(PopupWindow menu) {
		ViewGroup tracks = (ViewGroup) menu.getContentView().findViewById(R.id.tracks);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < tracks.getChildCount(); i++) {
			titles.append(i == 0 ? "" : ", ").append(((TextView) tracks.getChildAt(i).findViewById(R.id.title)).getText());
		}
		return "[" + titles + "]";
	}

	/**
	 * Checks both lines of the custom warning toast: the message in text2, and Err_Number, a space
	 * and the code in text3.
	 */
	private void assertWarning(int text, int number) {
		assertEquals(entry.getString(text), App.toastLine(R.id.text2));
		assertEquals(entry.getString(R.string.Err_Number) + " " + number, App.toastLine(R.id.text3));
	}
}
