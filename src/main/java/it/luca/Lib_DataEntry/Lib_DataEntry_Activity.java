/*
 * Runs the entry screen: it unlocks the stored system and plant files through Gestione_File, shows
 * one of six panels, and lets the user edit system settings and plant records before connecting to
 * a plant. The unlock path goes from onCreate or onRestart through SbloccaFile, which allows a
 * password-less check first and then a limited number of typed attempts, to TrovaImpDef_Ultimo,
 * which picks the default or last plant and shows the list. GestoreLayout switches panels by
 * visibility and records the shown one in VG, which onKeyDown reads to decide what Back does.
 * State is shared through static VG fields (application state, key mode, attempt counter, spinner
 * choices in slot 9 of several arrays) and through the static lists of Gestione_File. A connect
 * chosen from a row menu only sets Azione and PosizioneImpianto; a daemon Th_Base started in
 * onStart posts a message every 100 ms to HandlerDEA, which does the connect on the main thread
 * and closes the activity.
 */
package it.luca.Lib_DataEntry;

import Base.Tavole;
import Base.VG;

import IxvoLix.Gestione_File;

import WelmeLia.Effect;
import WelmeLia.eula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;

import menu.ActionItem;
import menu.NewQAAdapter;
import menu.QuickAction;

public class Lib_DataEntry_Activity extends Activity
{
	private Toast toast;
    /**
     * One reference for the class, replaced in every onStart. The loop it runs stops only when
     * Th_B_Abilitato turns false, so clearing this reference does not stop it.
     */
    private static Th_Base Th_B=null;
	private FrameLayout FL_Header;
	private FrameLayout FL_Footer;
	private HorizontalScrollView HSV_Scroll;
	private LinearLayout Layout_Password;
	private LinearLayout Layout_DatiSistema;
	private LinearLayout Layout_ListaImpianti;
	private LinearLayout Layout_BottoniProgramma;
	private LinearLayout Layout_Info;
	private LinearLayout Layout_DatiImpianto;
	private CheckBox CB_OnOff_Password;
	private EditText ET_Password;
	private EditText ET_Confpassword;
	private EditText ET_Entry_Pass;
	private Effect Effect_AudioTasti;
	private Effect Effect_AudioAllarme;
	private EditText ET_CodCriptaggio;
	private EditText ET_IndTcp;
	/**
	 * List index handed from Setta_Impianto_Predefinito and Setta_Impianto_Ultimo to modes 3 and 4
	 * of Carica_Salva_DatiSistema_Video, which store the ST_ListaDisplay_Rn string at this index;
	 * message 11 also uses it to name the plant.
	 */
	private int Id_Imp_Def_Ultimo_Connesso=0;
	/**
	 * Current choices of the two plant-form spinners. The spinner handlers and the load modes set
	 * them, and mode 2 of Carica_Salva_DatiImpianto_Video copies them into VG.Dati_Impianto_0; the
	 * encryption choice also decides how the security code is kept there.
	 */
	private int ModalConnessione_Tastiera=0;
	private int ModalCriptaggio_Tastiera=0;
	/**
	 * 9999 marks a new plant: the save adds a record and stamps it with DataOraInStringa. Any
	 * other value is the list index of the plant being edited or deleted.
	 */
	private int ModificaImpianto=9999;
	/**
	 * One flag shared by both plant spinner handlers; whichever of them runs first after it is set
	 * only clears it.
	 */
	private boolean ModApertaImp=false;
	/**
	 * The five menu items are created once and shared by every list row; each row click rebinds
	 * their listeners so they capture that row's position.
	 */
	private final ActionItem ConnettiAction=new ActionItem();
	private final ActionItem ModificaAction=new ActionItem();
	private final ActionItem DefaultAction=new ActionItem();
	private final ActionItem RimuoviAction=new ActionItem();
	private final ActionItem ChiudiAction=new ActionItem();
	private Gestione_File GestFile = new Gestione_File();
	/**
	 * Pending request for HandlerDEA: a menu click sets 1 and the handler resets it to 0 before
	 * connecting, so each request runs once.
	 */
	private int Azione=0;
	/**
	 * Volatile because the main thread writes it and the Th_Base loop reads it on each pass.
	 */
	private volatile boolean Th_B_Abilitato=false;
	/**
	 * Row index of the plant to connect to, set together with Azione and read by HandlerDEA.
	 */
	private int PosizioneImpianto=-1;

	public boolean NonAccettato_Eula=false;
	public int ss = 10000;
	public int sc = 0;
	
	//-------------------------------------------------------------------------------------	
	//--------------------------------AVVIO ACTIVITY---------------------------------------
	//-------------------------------------------------------------------------------------
 	@Override  
	public void onCreate(Bundle savedInstanceState) 
	{ 
		// The returned flag gates the auto-connect in SbloccaFile.
		NonAccettato_Eula = eula.show(this, getString(R.string.eula_title), getString(R.string.eula_accept), getString(R.string.eula_refuse));
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content, as Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.partenza2);
		Gestione_File.IniChiavi();		
		//---------Inizio codice per forzare l'orientamento a seconda dello schermo------------
		int  width_d = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		int  height_d = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        // Free rotation needs both sides above 600 pixels: 800x1280 rotates with the sensor, while
        // 480x800 is locked to portrait because its width is 480.
        if (height_d>600 && width_d>600)
        {
        	//Schermo grande: orientamento libero
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else
        {
			//Schermo piccolo: solo verticale
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		//--------ASSEGNAZIONE ELEMENTI----------------------
		Assegnazioni();
		//----- Inizializzazione variabili
		IniVariabili();
		// Every panel stays hidden until the unlock result picks one.
		GestoreLayout(0);
		// State 1 goes through the password check in SbloccaFile. State 2 is already unlocked, so
		// RiapriFile re-reads the files without asking and the plant list is shown.
		if (VG.StatoGen_Applicazione==1)
		{
		//verifica la password
			if (VG.PrimaApertura_DE==0)
			{
				// Marked before the check, so a later onCreate in the same process shows the
				// password panel instead of checking again.
				VG.PrimaApertura_DE=1;
				// A nonzero result means SbloccaFile already showed an error; the exit
				// confirmation follows it.
				int esito=SbloccaFile(null);
				if (esito!=0){GestMessaggiUtente(2, 1, 1, 0);}
			}
			else
			{//Carica Layout
				GestoreLayout(1);
			}
		}
		else if (VG.StatoGen_Applicazione==2)
		{
			int esito=RiapriFile(null);
			if (esito!=0){GestMessaggiUtente(2, 1, 1, 0);}
			// The list is shown whatever RiapriFile returned; on failure the exit dialog opens
			// over it.
			GestoreLayout(3);
		}
	}	
	//-------------------------------------------------------------------------------------	
	//----------------------------GESTIONE PAGINA SISTEMA----------------------------------
	//-------------------------------------------------------------------------------------
	public void PressTastoConfPassword(View view)
	{
		// SbloccaFile does not use its view argument, so null is passed.
		SbloccaFile(null);
	}
	
	
	/**
	 * Returns 0 on success, on a retry and on a close; a settings load error returns its code, and
	 * an exception or a 2 from the folder check returns 255. After a good folder check it loads
	 * the system settings and reads the plant file: 0 or 22 unlocks with state 2, while 16, 17 or
	 * 18 count as a failed attempt. The same counting applies when the folder check itself returns
	 * 16, 17 or 18.
	 */
	public int SbloccaFile(View view)
	{
		int Result;
		// First call, counter at 0: the folder is checked with no password. Every later call uses
		// the text typed in the password field.
		if (VG.TentativiInsPassword==0)
		{
			Result=GestFile.ControllaCartellaFile(0, "");
			// ModalPassword tells every later decrypt and encrypt call in this class which key
			// mode to use.
			VG.ModalPassword=0;
		}
		else
		{
			Result=GestFile.ControllaCartellaFile(1, ET_Entry_Pass.getText().toString());
			VG.ModalPassword=1;
		}
		switch (Result)
		{
			case 0:
				// Clears the typed password from the field once it has been accepted.
				ET_Entry_Pass.setText("");
				ET_Entry_Pass.clearFocus();
				ET_Entry_Pass.setImeOptions(EditorInfo.IME_ACTION_DONE);
				try 
				{
					// Mode 1 reads the system file into VG.Dati_Configurazione_0 and fills the
					// settings panel; TrovaImpDef_Ultimo below reads the default and last plant
					// strings from that structure.
					int i=Carica_Salva_DatiSistema_Video(1);
					if (i!=0)
					{
						//Mostra Errore apertura
						GestMessaggiUtente(1, 4, 2,i);
						return i;
					}
				} 
				catch (Exception e) 
				{
					GestMessaggiUtente(1, 4, 0, 0);
					return 255;
				}
				int y;
				try 
				{
					// The plant file is read with the same key mode as the system file.
					y=GestFile.EseguiDecript_Lettura_Imp(VG.ModalPassword, null,0);
				} 
				catch (Exception e) 
				{
					GestMessaggiUtente(1, 4, 0, 0);
					return 255;
				}
				// 22 is accepted together with 0, as in Apri_CreaNuovoImpianto and in the
				// re-encryption step of Carica_Salva_DatiSistema_Video.
				if ((y==0)||(y==22))
				{//OK 
					VG.StatoGen_Applicazione = 2;
					// Also rebuilds the list and shows panel 3.
					TrovaImpDef_Ultimo();
					// Auto-connect needs three things: eula.show returned true, this is the first
					// opening, and TrovaImpDef_Ultimo found a plant (1111 means none). The
					// activity then closes whatever Connetti_Impianto returned.
					if (NonAccettato_Eula==true)
					{
						if (VG.PrimaApertura==true)
						{
							VG.PrimaApertura=false;
							if (VG.N_Imp_Predefinito_Ultimo != 1111)
							{
								Connetti_Impianto(VG.N_Imp_Predefinito_Ultimo);
								finish();
							}
						}
					}
				}
				// A separate test from the success one: any other y leaves the state as it is and
				// the method returns 0.
				if ((y==16)||(y==17)||(y==18))
				{//Tentativo successivo
					// Trace: the password-less first check fails, the counter goes from 0 to 1 and
					// the password panel opens. A wrong typed password at counter 1 shows 2
					// remaining and sets 2; another shows 1 and sets 3; a third finds 3 and
					// closes. That makes three typed attempts.
					if (VG.TentativiInsPassword==0)
					{
						VG.TentativiInsPassword+=1;
						GestoreLayout(1);
					}
					else
					{
						if (VG.TentativiInsPassword>=3)
						{//tentativi esauriti
							// State 9 goes with the close here, as it does in the exit dialog.
							VG.StatoGen_Applicazione = 9;
							super.finish();
						}
						else
						{
							ET_Entry_Pass.setText("");
							Toast.makeText(this,  getString(R.string.Password_Tentativi_Rimanenti) + (3-VG.TentativiInsPassword) ,Toast.LENGTH_SHORT).show();

							VG.TentativiInsPassword+=1;
							GestoreLayout(1);
						}
					}
				}
				break;
			// A 2 from the folder check shows the storage access message with the number and
			// returns 255, which makes onCreate open the exit dialog.
			case 2:
				GestMessaggiUtente(1, 4, 5, Result);
				return 255;
			case 16:
			case 17:
			case 18:
				// A failed folder check follows the same attempt counting as a failed plant read
				// above.
				if (VG.TentativiInsPassword==0)
				{
					VG.TentativiInsPassword+=1;
					GestoreLayout(1);
				}
				else
				{
					if (VG.TentativiInsPassword>=3)
					{//tentativi esauriti
						VG.StatoGen_Applicazione = 9;
						super.finish();
					}
					else
					{
						ET_Entry_Pass.setText("");
						Toast.makeText(this,  getString(R.string.Password_Tentativi_Rimanenti) + (3-VG.TentativiInsPassword) ,Toast.LENGTH_SHORT).show();
						
						VG.TentativiInsPassword+=1;
						GestoreLayout(1);
					}
				}
				break;
			default:
				break;
		}
		return 0;
	}
	
	/**
	 * Reopens the files for an already unlocked session with the key mode chosen earlier. There is
	 * no retry as in SbloccaFile: 16, 17 or 18 from either file sets state 9 and closes. An IOException
	 * leaves Result at 9999, which goes to default and returns 0 with no message.
	 */
	public int RiapriFile(View view)
	{
		int Result=9999;
		if(VG.ModalPassword==0)
		{
			try 
			{
				Result=GestFile.EseguiDecript_Lettura_Sis(0);
			} catch (IOException e) 
			{}
		}
		else
		{
			try
			{
				Result=GestFile.EseguiDecript_Lettura_Sis(1);
			}
			catch (IOException e)
			{}
		}
		switch (Result)
		{

			case 0:
				ET_Entry_Pass.setText("");
				ET_Entry_Pass.clearFocus();
				ET_Entry_Pass.setImeOptions(EditorInfo.IME_ACTION_DONE);

				try 
				{
					// Refills the settings panel and VG.Dati_Configurazione_0, which reads the
					// system file a second time.
					int i=Carica_Salva_DatiSistema_Video(1);
					if (i!=0)
					{
						//Mostra Errore apertura
						GestMessaggiUtente(1, 4, 2,i);
						return i;
					}
				} 
				catch (Exception e)
				{
					GestMessaggiUtente(1, 4, 0, 0);
					return 255;
				}
				int y;
				try
				{
					y=GestFile.EseguiDecript_Lettura_Imp(VG.ModalPassword, null,0);
				}
				catch (Exception e)
				{
					GestMessaggiUtente(1, 4, 0, 0);
					return 255;
				}
				if ((y==0)||(y==22))
				{//OK 
					VG.StatoGen_Applicazione = 2;
					// Picks the default or last plant and shows the list; unlike SbloccaFile, no
					// auto-connect follows here.
					TrovaImpDef_Ultimo();
				}
				if ((y==16)||(y==17)||(y==18))
				{
					VG.StatoGen_Applicazione = 9;
					super.finish();
				}
				break;
			case 2:
				GestMessaggiUtente(1, 4, 5, Result);
				return 255;
			case 16:
			case 17:
			case 18:
				VG.StatoGen_Applicazione = 9;
				super.finish();
				break;
			default:
				break;
		}
		return 0;
	}
	
	/**
	 * Reloads from the file each time, so edits left unsaved on the panel are dropped; on a load
	 * error the current panel stays.
	 */
	public void Apri_ImpSis(View view)
	{
		int y=Carica_Salva_DatiSistema_Video(1);
		if (y==0)
		{GestoreLayout(2);}
		else
		{GestMessaggiUtente(1, 4, 2,y);}
		
	}
	

	/**
	 * 50 to 53 are the password checks of mode 2 and all share warning text 6; other nonzero codes
	 * come from the file steps or are 101, and are shown as save errors with the number.
	 */
	public void Salva_ImpSis(View view)
	{
		int y=0;
		y=Carica_Salva_DatiSistema_Video(2);
		switch (y)
		{
			case 0:
				//OK
				GestoreLayout(3);
				break;
			case 50:
			case 51:
			case 52:
			case 53:
				//MessageBox di segnalazione
				GestMessaggiUtente(1, 3, 6,y);
				break;
			default:
				//Mostra Errore salvataggio
				GestMessaggiUtente(1, 4, 1,y);
				break;		
		}
	}
	
	/**
	 * Nothing is written; Apri_ImpSis refills the panel from the file the next time it opens.
	 */
	public void Cancella_ImpSis(View view)
	{
		GestoreLayout(3);
	}
	
	public void GeneraVibrazione(View view)
	{
        Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Slot 9 holds the chosen option and picks the entry used for both slots. Android reads
        // the first slot as the wait before vibrating and the second as the vibration time; with
        // slot 9 at 2, both values come from TempoVibrazione[2].
        long[] pattern = {VG.TempoVibrazione[VG.TempoVibrazione[9]], VG.TempoVibrazione[VG.TempoVibrazione[9]]};
        // A repeat index of -1 runs the pattern once.
        vb.vibrate(pattern, -1);
	}
	
	public void playSoundEffect_AudioTasti(View view) 
	{
		// Same slot-9 scheme: the chosen option stored in slot 9 is cast to int to pick the level
		// that is played.
		Effect_AudioTasti.play(VG.LivelloAudioTasto[(int)VG.LivelloAudioTasto[9]]);
	}	
	

	//---------------------------GESTIONE PLAYER AUDIO---------------------------------		
	public void playSoundEffect_AudioAll(View view) 
	{
		// The alarm sound uses its own array with the same slot-9 selection.
		Effect_AudioAllarme.play(VG.LivelloAudioAll[(int)VG.LivelloAudioAll[9]]);
	}
	
	//-------------------------------------------------------------------------------------		
	public int Carica_Salva_DatiSistema_Video(int Modal)
	{
		// Modal picks the job: 0 loads settings into VG only, 1 also fills the settings panel, and
		// 2 checks and saves the panel (50 to 53 for the password checks). 3 stores the plant at
		// Id_Imp_Def_Ultimo_Connesso as default and 4 stores it as last connected. The method
		// returns 0 on success or the first nonzero file code; any other Modal does nothing and
		// returns 0.
		CheckBox CB_UsaPw=(CheckBox) this.findViewById(R.id.CB_UsaPw);
		Spinner S_AudioTasto=(Spinner) this.findViewById(R.id.Spinner_AudioTasti);
		Spinner S_AudioAll=(Spinner) this.findViewById(R.id.Spinner_AudioAll);
		Spinner S_VibrazioneTasto=(Spinner) this.findViewById(R.id.Spinner_Vibrazione);
		Spinner S_ModalConn=(Spinner) this.findViewById(R.id.Spinner_ConnettiAuto);
		EditText ET_ConfPass=(EditText) this.findViewById(R.id.Conf_password);
		EditText ET_Pass=(EditText) this.findViewById(R.id.Password);

		int y;
		if (Modal==0)
		{
			try
			{
				// Each mode that reads uses fresh file contents before touching the structure; any
				// nonzero code stops the method and is returned as is.
				y=GestFile.EseguiDecript_Lettura_Sis(VG.ModalPassword);
				if (y!=0)
				{
					return y;
				}
				y=GestFile.CaricaDati_FileAStruttura_Sis();
				if (y!=0)
				{
					return y;
				}
			}
			catch (Exception e)
			{
				// Modes 0 and 1 both return 100 on an exception; modes 2, 3 and 4 return 101, 102
				// and 103.
				return 100;
			}			
			//Assegna impostazione audio selezionata
			VG.LivelloAudioTasto[9] = VG.Dati_Configurazione_0.getUsa_Audio_Tasti();
			VG.LivelloAudioAll[9] = VG.Dati_Configurazione_0.getUsa_Audio_All();
			VG.TempoVibrazione[9] = VG.Dati_Configurazione_0.getUsa_Vibrazioni_Tasti();
			VG.Connetti_Imp_Predefinito_Ultimo = VG.Dati_Configurazione_0.getModal_Connessione_Auto();
		}
		else if (Modal==1)
		{//Questa modalità popola i componenti della schermata delle impostazioni
			try
			{
				y=GestFile.EseguiDecript_Lettura_Sis(VG.ModalPassword);
				if (y!=0)
				{
					return y;
				}
				y=GestFile.CaricaDati_FileAStruttura_Sis();
				if (y!=0)
				{
					return y;
				}
			}
			catch (Exception e)
			{
				return 100;
			}
			//Assegnazione selezione Password
			CB_UsaPw.setChecked(VG.Dati_Configurazione_0.getUsa_Pw());
			// Enables or disables the two password fields to match the box.
			OnOff_Password_Sys(null);
			// Both fields are always emptied; only the hint on the first one changes when a
			// password is already in use.
			if(VG.Dati_Configurazione_0.getUsa_Pw()==true)
			{
				ET_Pass.setText("");
				ET_Pass.setHint(R.string.Password_hint1); 
				ET_ConfPass.setText("");
				ET_ConfPass.setHint(R.string.Password_hint);
			}
			else
			{
				ET_Pass.setText("");
				ET_Pass.setHint(R.string.Password_hint); 
				ET_ConfPass.setText("");
				ET_ConfPass.setHint(R.string.Password_hint);
			}
			//Assegnazione spinnerSelezioneAudioTasti
			VG.LivelloAudioTasto[9] = VG.Dati_Configurazione_0.getUsa_Audio_Tasti();
			// Spinner positions equal the saved values, and the spinner listeners write the
			// position back, so the file stores spinner indexes.
			S_AudioTasto.setSelection((int)VG.LivelloAudioTasto[9]);
			//Assegnazione spinnerSelezioneAudioAll
			VG.LivelloAudioAll[9] = VG.Dati_Configurazione_0.getUsa_Audio_All();
			S_AudioAll.setSelection((int)VG.LivelloAudioAll[9]);
			//Assegnazione spinnerSelezioneVibrazioneTasti
			VG.TempoVibrazione[9] = VG.Dati_Configurazione_0.getUsa_Vibrazioni_Tasti();
			S_VibrazioneTasto.setSelection(VG.TempoVibrazione[9]);
			//Assegnazioni spinnerSelezioneModalConn
			VG.Connetti_Imp_Predefinito_Ultimo = VG.Dati_Configurazione_0.getModal_Connessione_Auto();
			S_ModalConn.setSelection(VG.Connetti_Imp_Predefinito_Ultimo);
		}
		else if (Modal==2)
		{//Questa modalità salva le impostazioni di sistema
			// Captured before any change, so the re-encryption step can tell whether the password
			// changed and which old key decrypts the plant file.
			int[] OldPw=VG.Dati_Configurazione_0.getPassword();
			boolean OldUsaPw=VG.Dati_Configurazione_0.getUsa_Pw();
			if (CB_UsaPw.isChecked()==true)
			{
				//verifica se la password inserita e la conferma password sono uguali
				String nuovaPassword=ET_Pass.getText().toString();
				String confermaPassword=ET_ConfPass.getText().toString();
				int contatoreSpazi = 0;
				int contatoreZeri = 0;
				// Each password is copied as char codes into 8 slots; slots past its length stay
				// 0, so the comparison below covers all 8.
				int[] codiciNuova=new int[8]; 
				int[] codiciConferma=new int[8];
				for(int i=0; i<nuovaPassword.length(); i++)
				{
					codiciNuova[i]=nuovaPassword.charAt(i);
				}
				for(int i=0; i<confermaPassword.length(); i++)
				{
					codiciConferma[i]=confermaPassword.charAt(i);
				}
				// If either field is empty, the stored password is kept, but only when one exists:
				// all 8 stored slots at 0 return 51. Ticking the box for the first time and saving
				// with empty fields gives 51.
				if((nuovaPassword.length()==0)||(confermaPassword.length()==0))
				{//le stringhe sono vuote
					//verifica se è mai stata inserita una password
					int zeriPresenti = 0;
					for (int i = 0; i < 8; i++)
					{
						if (VG.Dati_Configurazione_0.getPassword()[i]== 0)
						{
							zeriPresenti = zeriPresenti + 1;
						}
					}
					if (zeriPresenti == 8)
					{//mai usata quindi torna un errore
						return 51;
					}
					else
					{
						VG.ModalPassword=1;
					}
				}
				else
				{
					//Controlla password inserita
					for (int i=0;i<8;i++)
					{
						// With new "ab" and confirm "ac", slot 1 differs and 50 is returned; with
						// new "abc" and confirm "abc " (trailing space), slot 3 holds 0 against 32
						// and 50 is returned.
						if(codiciNuova[i]!= codiciConferma[i])
						{
							return 50;
						}
						if(codiciNuova[i]==32)
						{//spazio vuoto trovato
							contatoreSpazi=contatoreSpazi+1;
						}
						if(codiciNuova[i]==0)
						{//carattere vuoto trovato
							contatoreZeri=contatoreZeri+1;
						}
					}
					// "   " has length 3 and 3 spaces, so 52 is returned. Unused slots hold 0, not
					// 32, so they never add to the space count.
					if(contatoreSpazi>=nuovaPassword.length())
					{
						//password formata solo di spazi vuoti
						return 52;
					}
					// All 8 slots at 0 return 53.
					if (contatoreZeri>=8)
					{
						//password formata solo di caratteri 0
						return 53;
					}
					//La nuova password è valida: la salva cifrata
					VG.Dati_Configurazione_0.setPassword(GestFile.CodificaPassword(nuovaPassword));
				}
				// Both password branches end in key mode 1.
				VG.ModalPassword=1;
			}
			else
			{//Password disattivata
				// Turning the password off sets key mode 0 and clears the stored password to 8
				// zeros; if a password was set, the comparison below sees a change and rewrites
				// the plant file.
				VG.ModalPassword=0;
				VG.Dati_Configurazione_0.setPassword(new int[8]);
			}
			// Fields this screen does not edit are reset to empty or 0 on every save.
			VG.Dati_Configurazione_0.setTitoloProg("");
			VG.Dati_Configurazione_0.setPercorsoIcona("");
			VG.Dati_Configurazione_0.setUsa_Pw(CB_UsaPw.isChecked());
			VG.Dati_Configurazione_0.setTipo_Audio_Tasti("");
			VG.Dati_Configurazione_0.setUsa_Audio_Tasti((int)VG.LivelloAudioTasto[9]);//Set selezione spinner audio tasti
			VG.Dati_Configurazione_0.setTipo_Audio_All("");
			VG.Dati_Configurazione_0.setUsa_Audio_All((int)VG.LivelloAudioAll[9]);//Set selezione spinner audio allarmi
			VG.Dati_Configurazione_0.setUsa_Vibrazioni_Tasti(VG.TempoVibrazione[9]);//Set selezione spinner vibrazioni tasti
			VG.Dati_Configurazione_0.setUsa_Vibrazioni_All(0);
			VG.Dati_Configurazione_0.setSalva_Su_SD(false);
			VG.Dati_Configurazione_0.setModal_Connessione_Auto(VG.Connetti_Imp_Predefinito_Ultimo);//Set selezione spinner connessione automatica
			VG.Dati_Configurazione_0.setC_St1("");
			VG.Dati_Configurazione_0.setC_St2("");
			VG.Dati_Configurazione_0.setC_St3("");
			VG.Dati_Configurazione_0.setC_St4("");
			VG.Dati_Configurazione_0.setI_St1(0);
			VG.Dati_Configurazione_0.setI_St2(0);
			VG.Dati_Configurazione_0.setI_St3(0);
			VG.Dati_Configurazione_0.setI_St4(0);
			try 
			{
				// The system file is written with the new key mode first, then the plant file is
				// re-encrypted to match it.
				y=GestFile.CaricaDati_StrutturaAFile_Sis();
				if (y!=0)
				{
					return y;
				}
				y=GestFile.EseguiCript_Scrittura_Sis(VG.ModalPassword);
				if (y!=0)
				{
					return y;
				}
				//se la password è cambiata riscrive gli impianti con la nuova
				int differenze=0;
				// Any of the 8 slots differing counts as a change. Going from password on to off,
				// OldUsaPw is true, so the plant file is read with OldPw in mode 2 and written
				// with key mode 0.
				for (int i=0;i<8;i++)
				{
					if(OldPw[i]!=VG.Dati_Configurazione_0.getPassword()[i])
					{
						differenze++;
					}
				}
				if (differenze!=0)
				{
					if (OldUsaPw==false)
					{
						// With no old password, the plant file is read in mode 3, without an old
						// key array.
						y=GestFile.EseguiDecript_Lettura_Imp(3, null, 0);
					}
					else
					{
						//Decifra file impianti usando la vecchia password
						y=GestFile.EseguiDecript_Lettura_Imp(2, OldPw, 0);
					}
					// On 0 the plant file is rewritten only if it holds at least one plant; 22
					// passes without a rewrite; any other code is returned.
					if (y==0)
					{//Tutto Ok 
						//Salva vettore impianti
						if(Gestione_File.NumImpPresenti>=1)
						{
							y=GestFile.EseguiCript_Scrittura_Imp(VG.ModalPassword);
							if (y!=0)
							{
								return y;
							}
						}
					}
					else if (y!=22)
					{
						return y;
					}
				}
			}
			catch (Exception e)
			{
				// 101 covers an exception from any file step of the save.
				return 101;
			}			
			// Refreshes the default plant and the list after the save; TrovaImpDef_Ultimo also
			// shows panel 3.
			TrovaImpDef_Ultimo();
			Lista_SelImp_MenuDinamico();
		}
		else if (Modal==3)
		{//Salva impianto default
			// The system file is re-read before the one field changes, so the other settings on
			// disk are written back unchanged.
			try
			{
				y=GestFile.EseguiDecript_Lettura_Sis(VG.ModalPassword);
				if (y!=0)
				{
					return y;
				}
				y=GestFile.CaricaDati_FileAStruttura_Sis();
				if (y!=0)
				{
					return y;
				}
				// The plant is stored by its display string. TrovaImpDef_Ultimo finds it again by
				// equals on the same array, so that string is the link between them.
				VG.Dati_Configurazione_0.setImp_Default(Gestione_File.ST_ListaDisplay_Rn[Id_Imp_Def_Ultimo_Connesso]);
				y=GestFile.CaricaDati_StrutturaAFile_Sis();
				if (y!=0)
				{
					return y;
				}
				y=GestFile.EseguiCript_Scrittura_Sis(VG.ModalPassword);
				if (y!=0)
				{
					return y;
				}
			}
			catch (Exception e)
			{
				return 102;
			}
			// The list is rebuilt after the new default has been written.
			TrovaImpDef_Ultimo();
			Lista_SelImp_MenuDinamico();
		}
		else if (Modal==4)
		{//Salva impianto ultimo connesso
			try
			{
				// Mode 4 repeats mode 3 for the last connected plant, without rebuilding the list.
				y=GestFile.EseguiDecript_Lettura_Sis(VG.ModalPassword);
				if (y!=0)
				{
					return y;
				}
				y=GestFile.CaricaDati_FileAStruttura_Sis();
				if (y!=0)
				{
					return y;
				}
				VG.Dati_Configurazione_0.setUltimo_Imp_Connesso(Gestione_File.ST_ListaDisplay_Rn[Id_Imp_Def_Ultimo_Connesso]);
				y=GestFile.CaricaDati_StrutturaAFile_Sis();
				if (y!=0)
				{
					return y;
				}
				y=GestFile.EseguiCript_Scrittura_Sis(VG.ModalPassword);
				if (y!=0)
				{
					return y;
				}
			}
			catch (Exception e)
			{
				return 103;
			}
		}
		return 0;
	}
	
	public void OnOff_Password_Sys(View view)
	{	
		// Views are looked up on each call because this runs both from the checkbox and from mode
		// 1 of Carica_Salva_DatiSistema_Video.
		CB_OnOff_Password = (CheckBox) this.findViewById(R.id.CB_UsaPw); 
		ET_Password = (EditText) this.findViewById(R.id.Password);
		ET_Confpassword = (EditText) this.findViewById(R.id.Conf_password);
		boolean OnOff_Password=false;
		if (CB_OnOff_Password.isChecked() == false)
		{
			OnOff_Password = false;
		}
		else 
		{
			OnOff_Password = true;
		}
		ET_Password.setEnabled(OnOff_Password);
		ET_Confpassword.setEnabled(OnOff_Password);
		ET_Password.setFocusableInTouchMode(OnOff_Password);
		ET_Confpassword.setFocusableInTouchMode(OnOff_Password);

		// Unticking also clears both fields, so no half-typed password stays in them.
		if (CB_OnOff_Password.isChecked() == false)
		{
			ET_Password.setText("");
			ET_Confpassword.setText("");
			ET_Password.clearFocus();
			ET_Confpassword.clearFocus();
		}
	}
	
	//-------------------------------------------------------------------------------------		
	//-----------------------------GESTIONE PAGINA IMPIANTI--------------------------------
	//-------------------------------------------------------------------------------------
	public void Apri_CreaNuovoImpianto(View view)
	{
		// y starts at 0, so case 0 always runs.
		int y=0;
		switch(y)
		{
			case 0:
				// With any plant already stored, message 14 is shown and the form does not open,
				// so this button adds a plant only to an empty list.
				if (Gestione_File.NumImpPresenti>0)
				{
					GestMessaggiUtente(1, 1, 14, 0);
				}
				else
				{
					ModificaImpianto=9999;
					// Mode 10 reads the plant file and resets the form; 22 is accepted as in
					// SbloccaFile.
					y=Carica_Salva_DatiImpianto_Video(10);
					if ((y==0)||(y==22))
					{
						GestoreLayout(5);
						// Mode 20 then fills demo values if the list is still empty; its return
						// value is not checked.
						y=Carica_Salva_DatiImpianto_Video(20);
					}
					else 
					{GestMessaggiUtente(1, 4, 4,y);}
				}
				break;
			default:
				break;
		}
	}
	
	public void Apri_ModificaImpiantoEsistente(int indice)
	{
		// Set before loading, so mode 1 reads this record and a later save modifies it instead of
		// adding a new one.
		ModificaImpianto=indice;
		//carica l'impianto dal numero di posizione 
		int y=Carica_Salva_DatiImpianto_Video(1);
		if (y!=0)
		{//Errore apertura impianto
			GestMessaggiUtente(1, 4, 4,y);
		}
		else
		{//Apri layout
			GestoreLayout(5);
		}
	}

	public void Salva_DatiImpianto(View view)
	{
		// 60, 61 and 62 come from the field-length checks in mode 2, and 63 maps to the code
		// message; 50 to 53 share text 6. Other nonzero codes are shown as save errors with the
		// number.
		int y=Carica_Salva_DatiImpianto_Video(2);
		switch (y)
		{
			case 0:
				//OK
				GestoreLayout(3);
				Lista_SelImp_MenuDinamico();
				break;
			case 50:
			case 51:
			case 52:
			case 53:
				//MessageBox di segnalazione attenzione
				GestMessaggiUtente(1, 3, 6,y);
				break;
			case 60:
				//MessageBox di segnalazione attenzione
				GestMessaggiUtente(1, 3, 7,y);
				break;
			case 61:
				//MessageBox di segnalazione attenzione
				GestMessaggiUtente(1, 3, 8,y);
				break;
			case 62:
				//MessageBox di segnalazione attenzione
				GestMessaggiUtente(1, 3, 9,y);
				break;
			case 63:
				//MessageBox di segnalazione attenzione
				GestMessaggiUtente(1, 3, 10,y);
				break;
			default:
				//Mostra Errore salvataggio
				GestMessaggiUtente(1, 4, 3,y);
				break;		
		}
	}
	
	private int Carica_Salva_DatiImpianto_Video(int Modal)
	{
		// Modal picks the job: 1 loads the plant at ModificaImpianto into the form, 2 checks and
		// saves the form (60 to 62 for short fields), and 3 deletes the plant at ModificaImpianto.
		// 10 prepares a blank new plant and 20 fills demo values when no plant is stored. The
		// method returns 0 or the first nonzero file code; modes 1, 3 and 10 catch exceptions and
		// go on, while mode 2 returns 106.
		Spinner S_ModConnessione=(Spinner) this.findViewById(R.id.Spinner_ModConnessione);
		Spinner S_Criptaggio=(Spinner) this.findViewById(R.id.Spinner_Criptaggio);
		EditText ET_DescrizioneImp=(EditText) this.findViewById(R.id.DescrizioneImpianto);
		EditText ET_IndirizzoTcp=(EditText) this.findViewById(R.id.ET_IndirizzoTcp);
		EditText ET_PortaTcp=(EditText) this.findViewById(R.id.ET_PortaTcp);
		EditText ET_CodiceCriptaggio=(EditText) this.findViewById(R.id.ET_CodiceCriptaggio);

		int y;
		if (Modal==1)
		{
			//Carica impianto esistente
			ET_DescrizioneImp.setText("");
		
			// The form is cleared first, so nothing of a previously shown plant stays if the load
			// stops early.
			ModalConnessione_Tastiera=0;
			S_ModConnessione.setSelection(ModalConnessione_Tastiera);
			ET_IndirizzoTcp.setText("");
			ET_PortaTcp.setText("");
			ModalCriptaggio_Tastiera=0;
			S_Criptaggio.setSelection(ModalCriptaggio_Tastiera );
			ET_CodiceCriptaggio.setText("");
			ET_CodiceCriptaggio.clearFocus();
			ET_CodiceCriptaggio.setEnabled(false);
			ET_CodiceCriptaggio.setFocusableInTouchMode(false);
			ET_CodiceCriptaggio.setHint(R.string.ET_CodiceCriptaggio_hint);
			//Genera struttura
			try
			{
				// Reads the plant file, loads the default structure, then loads the record at
				// ModificaImpianto into VG.Dati_Impianto_0. If one of these steps throws, the form
				// is still filled from whatever VG.Dati_Impianto_0 holds.
				y=GestFile.EseguiDecript_Lettura_Imp(VG.ModalPassword, null,0);
				if (y!=0)
				{
					return y;
				}
				y=GestFile.CaricaDati_Struttura_Imp_Def();
				if (y!=0)
				{
					return y;
				}
				y=GestFile.CaricaDati_FileAStruttura_Imp(ModificaImpianto);
				if (y!=0)
				{
					return y;
				}
			}
			catch (Exception e)
			{}			
			//Assegna modalità connessione impianto
			ModalConnessione_Tastiera = VG.Dati_Impianto_0.getModConn_Tcp_Server();
			S_ModConnessione.setSelection(ModalConnessione_Tastiera );
			// These direct calls reset the address and code fields for the loaded modes.
			// ModApertaImp is set only afterwards, so the next spinner callback skips its reset
			// once and keeps the values written below.
			Gestione_Spinner_ModConnessione(ModalConnessione_Tastiera );
			//Assegna modalità criptaggio impianto
			ModalCriptaggio_Tastiera = VG.Dati_Impianto_0.getTipoCriptaggio();
			S_Criptaggio.setSelection(ModalCriptaggio_Tastiera );
			Gestione_Spinner_Criptaggio(ModalCriptaggio_Tastiera );
			ModApertaImp=true;
			//Popola elementi descrizione, indirizzo tcp, porta tcp
			ET_DescrizioneImp.setText(VG.Dati_Impianto_0.getDescrizione().toString());
			ET_IndirizzoTcp.setText(VG.Dati_Impianto_0.getInd_Tcp_Server().toString());
			ET_PortaTcp.setText(VG.Dati_Impianto_0.getPorta_Tcp().toString());
			//Setta elementi campo criptaggio
			if (ModalCriptaggio_Tastiera==0)
				{
				ET_CodiceCriptaggio.setText("");
				ET_CodiceCriptaggio.clearFocus();
				ET_CodiceCriptaggio.setEnabled(false);
				ET_CodiceCriptaggio.setFocusableInTouchMode(false);
				ET_CodiceCriptaggio.setHint(R.string.ET_CodiceCriptaggio_hint);
				}					
			else
				{	
				// With encryption on, the field is enabled but left empty; mode 2 keeps the stored
				// code as long as it stays empty.
				ET_CodiceCriptaggio.setEnabled(true);
				ET_CodiceCriptaggio.setFocusableInTouchMode(true);
				ET_CodiceCriptaggio.setText("");
				ET_CodiceCriptaggio.setHint(R.string.ET_CodiceCriptaggio_hint1);
				}
			
		}
		else if (Modal==2)
		{
			// Length checks in order: description at least 1 character (60), address at least 3
			// (61), port at least 1 (62). Address "ab" returns 61.
			if (ET_DescrizioneImp.getText().length()<1)
				{return 60;}	
			if (ET_IndirizzoTcp.getText().length()<3)
				{return 61;}
			if (ET_PortaTcp.getText().length()<1)
				{return 62;}
			// The switch value is the constant 0, so this branch always runs.
			switch (0)
			{
				case 0:
				case 1:
				case 10:
				case 11:
				case 14:
				case 20:
				case 21:
					//verifica se il codice criptaggio è inserito
					if ( ModalCriptaggio_Tastiera!=0 )
					{
						// With encryption on, a stored code of 6 zeros is replaced by the typed
						// code, or by "000000" when the field is empty. A stored code with any
						// nonzero slot is replaced only when something is typed, so editing a
						// protected plant and leaving the field blank keeps its code.
						int zeriCodice=0;
						for (int i=0; i<6; i++)
						{
							if (VG.Dati_Impianto_0.getCodiceSicurezza()[i]==0)
							{
								zeriCodice++;
							}
						}
						if (zeriCodice==6)
						{
							if (ET_CodiceCriptaggio.getText().length()<1)
							{
								VG.Dati_Impianto_0.setCodiceSicurezza(GestFile.CodificaCodiceSicurezza("000000"));
							}
							else
							{
								VG.Dati_Impianto_0.setCodiceSicurezza(GestFile.CodificaCodiceSicurezza(ET_CodiceCriptaggio.getText().toString()));
							}
						}
						else
						{
							if (ET_CodiceCriptaggio.getText().length()>=1)
							{
								VG.Dati_Impianto_0.setCodiceSicurezza(new int[6]);
								VG.Dati_Impianto_0.setCodiceSicurezza(GestFile.CodificaCodiceSicurezza(ET_CodiceCriptaggio.getText().toString()));
							}
						}
					}
					else if ( ModalCriptaggio_Tastiera==0 )
					{//Criptaggio disattivato: azzera il codice di sicurezza
						VG.Dati_Impianto_0.setCodiceSicurezza(new int[6]);
					}
					// The rest of the form is copied into VG.Dati_Impianto_0 once the code is
					// settled.
					VG.Dati_Impianto_0.setDescrizione(ET_DescrizioneImp.getText().toString());
					VG.Dati_Impianto_0.setModConn_Tcp_Server(ModalConnessione_Tastiera);
					VG.Dati_Impianto_0.setInd_Tcp_Server(ET_IndirizzoTcp.getText().toString());
					VG.Dati_Impianto_0.setPorta_Tcp(ET_PortaTcp.getText().toString());
					VG.Dati_Impianto_0.setTipoCriptaggio(ModalCriptaggio_Tastiera);
					// Only a new plant gets a recognition code, taken from the current date and
					// time.
					if (ModificaImpianto==9999)
					{VG.Dati_Impianto_0.setCodiceRiconoscimento(DataOraInStringa());}
					break;
				default:
					break;
			}			
			
			try 
			{
				// Add or modify works on the structure. The whole plant file is then encrypted
				// with the current key mode and read back, so the Gestione_File lists match the
				// new contents.
				if (ModificaImpianto==9999)
				{
					y=GestFile.AggiungiNewImp_StrutturaAFile();
				}
				else
				{
					y=GestFile.ModificaImp_StrutturaAFile(ModificaImpianto);
				}
				if (y!=0)
				{
					return y;
				}
				y=GestFile.EseguiCript_Scrittura_Imp(VG.ModalPassword);
				if (y!=0)
				{
					return y;
				}
				y=GestFile.EseguiDecript_Lettura_Imp(VG.ModalPassword, null,0);
				if (y!=0)
				{
					return y;
				}
			}
			catch (Exception e)
			{
				// 106 covers an exception from any of these steps.
				return 106;
			}			
		}
		else if (Modal==3)
		{
			// Delete order: read, remove the record at ModificaImpianto, write, read back and
			// reload the default structure. An exception here is caught and 0 is returned.
			try
			{
				y=GestFile.EseguiDecript_Lettura_Imp(VG.ModalPassword, null,0);
				if (y!=0)
				{
					return y;
				}
				y=GestFile.EliminaImp_StrutturaAFile(ModificaImpianto);
				if (y!=0)
				{
					return y;
				}
				y=GestFile.EseguiCript_Scrittura_Imp(VG.ModalPassword);
				if (y!=0)
				{
					return y;
				}
				y=GestFile.EseguiDecript_Lettura_Imp(VG.ModalPassword, null,0);
				if (y!=0)
				{
					return y;
				}
				y=GestFile.CaricaDati_Struttura_Imp_Def();
				if (y!=0)
				{
					return y;
				}
			}
			catch (Exception e)
			{}			
		}
		else if (Modal==10)
		{
			//Crea impianto
			try
			{
				// Reads the file and loads the default structure, then clears every form field and
				// selects 0 on both spinners.
				y=GestFile.EseguiDecript_Lettura_Imp(VG.ModalPassword, null,0);
				if (y!=0)
				{
					return y;
				}
				y=GestFile.CaricaDati_Struttura_Imp_Def();
				if (y!=0)
				{
					return y;
				}
			}
			catch (Exception e)
			{}
			ET_DescrizioneImp.setText("");
			ModalConnessione_Tastiera=0;
			S_ModConnessione.setSelection(ModalConnessione_Tastiera);
			ET_IndirizzoTcp.setText("");
			ET_PortaTcp.setText("");
			ModalCriptaggio_Tastiera=0;
			S_Criptaggio.setSelection(ModalCriptaggio_Tastiera );
			ET_CodiceCriptaggio.setText("");
			ET_CodiceCriptaggio.clearFocus();
			ET_CodiceCriptaggio.setEnabled(false);
			ET_CodiceCriptaggio.setFocusableInTouchMode(false);
			ET_CodiceCriptaggio.setHint(R.string.ET_CodiceCriptaggio_hint);
		}
		else if (Modal==20)
		{
			//Nessun impianto presente: propone l'impianto demo
			if (Gestione_File.NumImpPresenti==0)
			{
				// Runs only when no plant is stored. The constant switch always takes case 0, and
				// each value goes both into the form and into VG.Dati_Impianto_0.
				switch (0)
				{
					case 0:
						ModalConnessione_Tastiera=1;
						S_ModConnessione.setSelection(ModalConnessione_Tastiera);
						Gestione_Spinner_ModConnessione(ModalConnessione_Tastiera);
						VG.Dati_Impianto_0.setModConn_Tcp_Server(1);
						ModalCriptaggio_Tastiera=1;
						S_Criptaggio.setSelection(ModalCriptaggio_Tastiera );
						Gestione_Spinner_Criptaggio(ModalCriptaggio_Tastiera);
						VG.Dati_Impianto_0.setTipoCriptaggio(1);
						// Set after the direct handler calls, so the next spinner callback keeps
						// the values written below.
						ModApertaImp=true;
						//Popola elementi descrizione, indirizzo tcp, porta tcp, codice criptaggio
						ET_DescrizioneImp.setText("Produttore");
						VG.Dati_Impianto_0.setDescrizione("Produttore");
						ET_IndirizzoTcp.setText("produttore.example");
						VG.Dati_Impianto_0.setInd_Tcp_Server("produttore.example");
						ET_PortaTcp.setText("2102");
						VG.Dati_Impianto_0.setPorta_Tcp("2102");
						ET_CodiceCriptaggio.setText("123456");
						VG.Dati_Impianto_0.setCodiceSicurezza(GestFile.CodificaCodiceSicurezza("123456"));
						//Setta elementi campo criptaggio
						if (ModalCriptaggio_Tastiera==0)
							{
							ET_CodiceCriptaggio.setText("");
							ET_CodiceCriptaggio.clearFocus();
							ET_CodiceCriptaggio.setEnabled(false);
							ET_CodiceCriptaggio.setFocusableInTouchMode(false);
							ET_CodiceCriptaggio.setHint(R.string.ET_CodiceCriptaggio_hint);
							}					
						else
							{	
							// The mode here is 1, so this branch runs: the field is enabled and
							// emptied, while the code stays in VG.Dati_Impianto_0.
							ET_CodiceCriptaggio.setEnabled(true);
							ET_CodiceCriptaggio.setFocusableInTouchMode(true);
							ET_CodiceCriptaggio.setText("");
							ET_CodiceCriptaggio.setHint(R.string.ET_CodiceCriptaggio_hint1);
							}
					default:
						break;
				}
			}
		}
		return 0;
	}
	
	public void Cancella_DatiImpianto(View view)
	{
		// Nothing is saved; VG.Dati_Impianto_0 keeps whatever was loaded into it.
		GestoreLayout(3);
	}
	
	public void Gestione_Spinner_ModConnessione(int Dato)
	{
		// ModApertaImp is a one-shot skip. The first call after a plant is loaded only clears the
		// flag, so the spinner callback does not wipe the filled fields.
		if  (ModApertaImp==true)
		{
			ModApertaImp=false;
		}
		else
		{
			// Every mode change clears the address field. 0 sets a date-class input type, 1 plain
			// text, and any other value falls back to mode 0 without changing the field type.
			ET_IndTcp = (EditText) this.findViewById(R.id.ET_IndirizzoTcp);
			ModalConnessione_Tastiera=Dato;
			ET_IndTcp.setText("");
			if (Dato == 0)
			{//Normal
				ET_IndTcp.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
				ET_IndTcp.setHint(R.string.ET_IndirizzoTcp_hint);
			}
			else if (Dato ==1)
			{//Avanzato
				ET_IndTcp.setInputType(InputType.TYPE_CLASS_TEXT);
				ET_IndTcp.setHint(R.string.ET_IndirizzoTcp_hint1);
			}
			else 
				{ModalConnessione_Tastiera=0;}
			}
	}
	
	public void Gestione_Spinner_Criptaggio(int Dato)
	{
		if  (ModApertaImp==true)
		{
			ModApertaImp=false;
		}
		else
		{
			// 0 disables the code field, and 1, 2 and 3 enable it with the other hint; any other
			// value is treated as 0. The field is emptied in every case.
			ET_CodCriptaggio = (EditText) this.findViewById(R.id.ET_CodiceCriptaggio);
			ModalCriptaggio_Tastiera=Dato;
			switch (Dato)
			{
				case 0:
				//Nessuno
					ET_CodCriptaggio.setText("");
					ET_CodCriptaggio.clearFocus();
					ET_CodCriptaggio.setEnabled(false);
					ET_CodCriptaggio.setFocusableInTouchMode(false);
					ET_CodCriptaggio.setHint(R.string.ET_CodiceCriptaggio_hint);
					break;
				case 1:
				case 2:
				case 3:
					//protetto
					ET_CodCriptaggio.setText("");
					ET_CodCriptaggio.setEnabled(true);
					ET_CodCriptaggio.setFocusableInTouchMode(true);
					ET_CodCriptaggio.setHint(R.string.ET_CodiceCriptaggio_hint1);
					break;
				default:
					ET_CodCriptaggio.setText("");
					ET_CodCriptaggio.clearFocus();
					ET_CodCriptaggio.setEnabled(false);
					ET_CodCriptaggio.setFocusableInTouchMode(false);
					ModalCriptaggio_Tastiera=0;
					ET_CodCriptaggio.setHint(R.string.ET_CodiceCriptaggio_hint);
					break;
			}
		}
	}
	
	//-------------------------------------------------------------------------------------		
	//-----------------------------GESTIONE PAGINA MENU ITEM-------------------------------
	//-------------------------------------------------------------------------------------	
	public void EliminaImpianto_Lista(int indice)
	{
		// Runs from the Yes button of the delete dialog; on success the list panel rebuilds the
		// list.
		ModificaImpianto=indice;
		//elimina l'impianto dal numero di posizione 
		int y=Carica_Salva_DatiImpianto_Video(3);
		if (y!=0)
		{//Errore eliminazione impianto
			GestMessaggiUtente(1, 4, 4,y);
		}
		else
		{//Apri layout
			GestoreLayout(3);
		}
	}
	
	public void Setta_Impianto_Predefinito(int indice)
	{
		// Mode 3 stores this row's display string as the default; the success message names the
		// plant from ST_ListaDisplay_None at the same index.
		Id_Imp_Def_Ultimo_Connesso=indice;
		int y=Carica_Salva_DatiSistema_Video(3);
		switch (y)
		{
			case 0:
				//Scrittura avvenuta con successo
				GestMessaggiUtente(1, 1, 11,Id_Imp_Def_Ultimo_Connesso);
				break;
			default:
				GestMessaggiUtente(1, 4, 12,y);
				break;
		}
	}

	public void Setta_Impianto_Ultimo(int indice)
	{
		// Called by HandlerDEA after a connect; success shows nothing.
		Id_Imp_Def_Ultimo_Connesso=indice;
		int y=Carica_Salva_DatiSistema_Video(4);
		switch (y)
		{
			case 0:
				//Scrittura avvenuta con successo
				break;
			default:
				GestMessaggiUtente(1, 4, 12,y);
				break;
		}
	}	
	
	 
	//-------------------------------------------------------------------------------------		
	//-----------------------------GESTIONE PAGINA INFO-------------------------------------
	//-------------------------------------------------------------------------------------
	public void Apri_Info(View view)
	{
		// Fields are filled before the panel is shown.
		CreaListaDati_Info();
		GestoreLayout(4);
	}
	public void Chiudi_Info(View view)
	{
		GestoreLayout(3);
	}
	
	public void CreaListaDati_Info()
	{
		TextView Nome_Programma=(TextView) this.findViewById(R.id.Nome_Programma);
		TextView Versione_Programma=(TextView) this.findViewById(R.id.Versione_Programma);
		TextView InfoSys_Divisore=(TextView) this.findViewById(R.id.InfoSys_Divisore);
		TextView CodiceModello=(TextView) this.findViewById(R.id.CodiceModello);
		TextView VersioneAndroid=(TextView) this.findViewById(R.id.VersioneAndroid);
		TextView NumeroBuild=(TextView) this.findViewById(R.id.NumeroBuild);
		TextView IndirizzoSito=(TextView) this.findViewById(R.id.IndSitoSecurforce);
		TextView IndirizzoMail=(TextView) this.findViewById(R.id.IndMailSecurforce);
	    VG.Immagine_LogoNomeProgramma=(ImageView) this.findViewById(R.id.Image_Scritta_Logo);
	    VG.Immagine_LogoNomeProgramma.setBackgroundDrawable(VG.Icona_LogoNomeProgramma);
	    VG.Immagine_LogoPersonalizzazione_sito2=(ImageView) this.findViewById(R.id.Image_Logo_Securforce);
	    VG.Immagine_LogoPersonalizzazione_sito2.setBackgroundDrawable(VG.Icona_LogoPersonalizzazione_sito);
	    LinearLayout layout1 = (LinearLayout) findViewById(R.id.LL_IMLOSE);
	    LinearLayout.LayoutParams parametriLayout = null;
	    double  width_App = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	    double width_i=0;
	    double height_i=0;
		// The switch value is the constant 0, so case 0 sets the contact texts and the logo size:
		// the width is the screen width minus 600 and the height is 1.18 times that. A 1080-pixel
		// screen gives 480 by 566, since the int cast cuts 566.4.
		switch(0)
		{
			case 0:
			case 1:
				IndirizzoSito.setText("Sito web: www.produttore.example");
				IndirizzoMail.setText("Mail: applicazioni@sviluppatore.example");
				width_i=(width_App-600);
				height_i=width_i*1.18;
				break;
			case 10:
			case 11:
			case 14:
				IndirizzoSito.setText("Sito web: www.produttore.example");
				IndirizzoMail.setText("Mail: applicazioni@sviluppatore.example");
				break;
			case 20:
			case 21:
				IndirizzoSito.setText("Sito web: www.distributore.example");
				IndirizzoMail.setText("Mail: sistemi.integrati@distributore.example");
				width_i=(width_App-80);
				height_i=width_i/2.4;
				break;
			default:
				break;
		}
	    parametriLayout = new LinearLayout.LayoutParams((int)width_i, (int)height_i);
	    VG.Immagine_LogoPersonalizzazione_sito2.setLayoutParams(parametriLayout);
		String testo;
		testo=VG.NomeProgramma;
		Nome_Programma.setText(testo);
		// The string resource is formatted with VersionCode and Release; a VersModifica above 0 is
		// appended after a dot, so 3 adds ".3".
		testo=getString( R.string.L_Info_ReleaseProgramma,VG.VersionCode, VG.Release);
		if (VG.VersModifica>0)
		{
			testo = testo+ "." + VG.VersModifica ; 
		}
		Versione_Programma.setText(testo);
		testo=getString(R.string.L_Info_InfoSys_Divisore);
		InfoSys_Divisore.setText(testo);
		// Manufacturer and model come from android.os.Build.
		testo=getString(R.string.L_Info_CodiceModello);testo=testo+" "+Build.MANUFACTURER; testo=testo+" " +Build.MODEL; CodiceModello.setText(testo) ;
		testo=getString(R.string.L_Info_VersioneAndroid);testo=testo+" "+Build.VERSION.RELEASE; testo=testo+ "  " + getString(R.string.L_Info_Versione_sdk) ; testo=testo+" "+Build.VERSION.SDK; VersioneAndroid.setText(testo);
		testo=getString(R.string.L_Info_NumeroBuild); testo=testo+" "+Build.DISPLAY; NumeroBuild.setText(testo);
	}
	
	
	

	//-------------------------------------------------------------------------------------		
	//-------------------------------GESTIONE PAGINA APP------------------------------------
	//-------------------------------------------------------------------------------------	
	public void GestoreLayout(int Dato)
	{			
		// The index is recorded in VG so onKeyDown knows which panel is shown. 0 hides all panels,
		// 1 shows password, 2 system settings, 3 the list with program buttons, 4 info and 5 the
		// plant form; any other value only records the index.
		VG.IndiceLayoutVisualizzato=Dato;
		switch (Dato)
		{
			case 0://Layout Iniziale
				Layout_Password.setVisibility(View.GONE);
				Layout_DatiSistema.setVisibility(View.GONE);
				Layout_ListaImpianti.setVisibility(View.GONE);
				Layout_Info.setVisibility(View.GONE);
				Layout_DatiImpianto.setVisibility(View.GONE);
				Layout_BottoniProgramma.setVisibility(View.GONE);
				break;
			case 1://Layout Password
				Layout_Password.setVisibility(View.VISIBLE);
				Layout_DatiSistema.setVisibility(View.GONE);
				Layout_ListaImpianti.setVisibility(View.GONE);
				Layout_Info.setVisibility(View.GONE);
				Layout_DatiImpianto.setVisibility(View.GONE);
				Layout_BottoniProgramma.setVisibility(View.GONE);
				break;
			case 2://Layout Dati Sistema
				Layout_Password.setVisibility(View.GONE);
				Layout_DatiSistema.setVisibility(View.VISIBLE);
				Layout_ListaImpianti.setVisibility(View.GONE);
				Layout_Info.setVisibility(View.GONE);
				Layout_DatiImpianto.setVisibility(View.GONE);
				Layout_BottoniProgramma.setVisibility(View.GONE);
				break;
			case 3://Layout Lista Impianti
				Layout_Password.setVisibility(View.GONE);
				Layout_DatiSistema.setVisibility(View.GONE);
				Layout_ListaImpianti.setVisibility(View.VISIBLE);
				Layout_Info.setVisibility(View.GONE);
				Layout_DatiImpianto.setVisibility(View.GONE);
				Layout_BottoniProgramma.setVisibility(View.VISIBLE);
				// Panel 3 rebuilds the list from the current Gestione_File arrays each time it is
				// shown.
				Lista_SelImp_MenuDinamico();
				break;
			case 4://Layout Informazioni Programma
				Layout_Password.setVisibility(View.GONE);
				Layout_DatiSistema.setVisibility(View.GONE);
				Layout_ListaImpianti.setVisibility(View.GONE);
				Layout_Info.setVisibility(View.VISIBLE);
				Layout_DatiImpianto.setVisibility(View.GONE);
				Layout_BottoniProgramma.setVisibility(View.GONE);
				break;
			case 5://Layout Dati Impianto
				Layout_Password.setVisibility(View.GONE);
				Layout_DatiSistema.setVisibility(View.GONE);
				Layout_ListaImpianti.setVisibility(View.GONE);
				Layout_Info.setVisibility(View.GONE);
				Layout_DatiImpianto.setVisibility(View.VISIBLE);
				Layout_BottoniProgramma.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}	
	
	public void Apri_ListaImpianti(View view)
	{
		GestoreLayout(3);
	}
	
	//-----------------------------------------------------------------------------------------		
	//-----------------------------GESTIONE PAGINA IMPOSTAZIONI PROGRAMMA----------------------
	//-----------------------------------------------------------------------------------------		
	private void TrovaImpDef_Ultimo()
	{
		// 1111 means no plant was found; it also blocks the auto-connect in SbloccaFile.
		int N_Imp=1111;
		// The search uses the auto-connect mode: 1 default plant, 2 last connected; 0 or no stored
		// plant leaves 1111.
		if(Gestione_File.NumImpPresenti>=1)
		{
			switch (VG.Connetti_Imp_Predefinito_Ultimo)
			{
				case 1:
					//Cerca impianto predefinito nella lista impianti
					String St_h=VG.Dati_Configurazione_0.getImp_Default();
					for (int i=0; i<Gestione_File.NumImpPresenti;i++)
					{
						// Setting i to 1111 ends the loop at the first match. With list {"A","B"}
						// and default "B", N_Imp becomes 1.
						if (Gestione_File.ST_ListaDisplay_Rn[i].equals(St_h)==true)
						{
							N_Imp=i;
							i=1111;
						}
					}
					break;
				case 2:
					//Cerca ultimo impianto connesso nella lista impianti
					String St_h1=VG.Dati_Configurazione_0.getUltimo_Imp_Connesso();
					for (int i=0; i<Gestione_File.NumImpPresenti;i++)
					{
						if (Gestione_File.ST_ListaDisplay_Rn[i].equals(St_h1)==true)
						{
							N_Imp=i;
							i=1111;
						}
					}
					break;
				default:
					break;
			}
		}
		// Stored in VG, where SbloccaFile reads it for the auto-connect.
		VG.N_Imp_Predefinito_Ultimo=N_Imp;
		Lista_SelImp_MenuDinamico();
		GestoreLayout(3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back outside the list and password panels goes to the list; on those two panels it opens
		// the exit dialog.
		boolean gestito=false;
		// The superclass sees every key first, whatever this method returns, but Back: on its
		// release the superclass would finish the activity past the navigation below.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			super.onKeyDown(keyCode, event);
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				//Fuori dalla lista impianti e dalla password torna alla lista
				if ((VG.IndiceLayoutVisualizzato!=3)&(VG.IndiceLayoutVisualizzato!=1))
				{
					GestoreLayout(3);
					break;
				}
				//Chiede conferma di uscita dal programma
				GestMessaggiUtente(2, 1, 1, 0);
			// Back falls into this case with no break, so every key, Back included, returns true.
			default:
				gestito=true;
				break;
		}
		return gestito;
	}

	private String DataOraInStringa()
	{
		// Calendar.MONTH counts from 0, so March gives "02" in the stamp, and 9:05:03 gives
		// "090503". The result is 14 digits, year first.
		Calendar c=Calendar.getInstance();
		int Anno=c.get(Calendar.YEAR);
		int Mese=c.get(Calendar.MONTH);
		int Giorno=c.get(Calendar.DAY_OF_MONTH);
		int Ore=c.get(Calendar.HOUR_OF_DAY);
		int Minuti=c.get(Calendar.MINUTE);
		int Secondi=c.get(Calendar.SECOND);
		String h=String.format("%04d%02d%02d", Anno, Mese, Giorno);
		String h1=String.format("%02d%02d%02d", Ore, Minuti, Secondi);
		return h+h1;
	}

	//-------------------------------------------------------------------------------------	
	private void Lista_SelImp_MenuDinamico()
	{
		// A fresh adapter is built on each call from the Gestione_File name and address arrays, so
		// the list shows what the last file read loaded.
		ListView mList = (ListView) findViewById(R.id.LV_Impianti);
        NewQAAdapter adapter=new NewQAAdapter(this);
        final String[] data = Gestione_File.ST_ListaDisplay_None;
        final String[] data1 = Gestione_File.ST_ListaDisplay_Ip;
        adapter.setData(data);
        adapter.setData1(data1);
        mList.setAdapter(adapter);
        ConnettiAction.setTitle(getString(R.string.Connetti));
        // Sets VG.PresenzaVettore_Dati and the connect icon; the switch below then sets the icon
        // again from the same value.
        TestConnessione();
		switch (VG.PresenzaVettore_Dati)
		{
			case ConnectivityManager.TYPE_MOBILE:
				ConnettiAction.setIcon(getResources().getDrawable(R.drawable.connetti));
				break;
			case ConnectivityManager.TYPE_WIFI:
				ConnettiAction.setIcon(getResources().getDrawable(R.drawable.connetti));
				break;
			case ConnectivityManager.TYPE_ETHERNET:
				ConnettiAction.setIcon(getResources().getDrawable(R.drawable.connetti));
				break;
			case 255:
				ConnettiAction.setIcon(getResources().getDrawable(R.drawable.non_connetti));
				break;
			default:
				ConnettiAction.setIcon(getResources().getDrawable(R.drawable.non_connetti));
				break;
		}
		ModificaAction.setTitle(getString(R.string.Modifica));
		ModificaAction.setIcon(getResources().getDrawable(R.drawable.modifica));
		DefaultAction.setTitle(getString(R.string.Default));
		DefaultAction.setIcon(getResources().getDrawable(R.drawable.default_imp));
		RimuoviAction.setTitle(getString(R.string.Rimuovi));
		RimuoviAction.setIcon(getResources().getDrawable(R.drawable.elimina));
		ChiudiAction.setTitle(getString(R.string.Chiudi));
		ChiudiAction.setIcon(getResources().getDrawable(R.drawable.chiudi));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
	        {
	        	// get item's name
	        	final QuickAction mQuickAction = new QuickAction(view);
	        	// A new popup is built for each click on the tapped row, and the row's more icon
	        	// stays highlighted until the popup closes.
	        	final ImageView mMoreImage=(ImageView)view.findViewById(R.id.i_more);
	            String s = data[position];
	            mMoreImage.setImageResource(R.drawable.ic_list_more_selected);
	            //---------Connetti all'impianto------------------
	            ConnettiAction.setOnClickListener(new View.OnClickListener()
				{
			    	@Override
					public void onClick(View v)
			    	{
			    		mQuickAction.dismiss();
			    		// Connect only records the request; HandlerDEA runs it on its next tick,
			    		// about 100 ms later at most.
			    		PosizioneImpianto=position;
			    		Azione=1;
			    	}
				});
		        //---------selezione modifica dati impianto------------------
		        ModificaAction.setOnClickListener(new View.OnClickListener()
		        {
		        	@Override
					public void onClick(View v)
		        	{
		        		mQuickAction.dismiss();
		        		Apri_ModificaImpiantoEsistente(position);
		        	}
				});
			      //---------selezione setta impianto default------------------
			      DefaultAction.setOnClickListener(new View.OnClickListener()
			      {
			      	@Override
					public void onClick(View v)
			      	{
			      		Setta_Impianto_Predefinito(position);
			      		mQuickAction.dismiss();
			      	}
				});
			      //---------selezione elimina impianto------------------
			      RimuoviAction.setOnClickListener(new View.OnClickListener()
			      {
			      	@Override
					public void onClick(View v)
			      	{
			      		// Remove asks first; the dialog's Yes calls EliminaImpianto_Lista with
			      		// this position.
			      		GestMessaggiUtente(2,3, 2, position);
			      		mQuickAction.dismiss();
			      	}
				});
			      //---------selezione no chiude menu------------------
			      ChiudiAction.setOnClickListener(new View.OnClickListener()
			      {
			      	@Override
					public void onClick(View v)
			      	{
			      		mQuickAction.dismiss();
			      	}
				});
	            // add action items into QuickAction
	            mQuickAction.addActionItem(ConnettiAction);
	            mQuickAction.addActionItem(ModificaAction);
	            // Set as default is offered only in auto-connect mode 1, the mode that reads the
	            // default plant.
	            if (VG.Connetti_Imp_Predefinito_Ultimo==1){
	            	mQuickAction.addActionItem(DefaultAction);
	            }
	            mQuickAction.addActionItem(RimuoviAction);
	            mQuickAction.addActionItem(ChiudiAction);
	            // animation style
	            mQuickAction.setAnimStyle(4);
	            // when our popup message is going to close
	            mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
			    	@Override
					public void onDismiss()
			    	{
			    		// Restores the row icon and re-checks the network, so the connect icon is
			    		// current for the next popup.
			    		mMoreImage.setImageResource(R.drawable.ic_list_more);
			    		TestConnessione();
			    	}
			    });
	            mQuickAction.show();
	            
	        }
		});
	}
	
	//-------------------------------------------------------------------------------------		
	//--------------------------------------ROUTIN VARIE-----------------------------------
	//-------------------------------------------------------------------------------------	
	private void Assegnazioni()
	{
		// Called from onCreate and onRestart; the sound effects are created again on each call.
		Layout_Password=(LinearLayout) this.findViewById(R.id.LLy_Password);
		Layout_DatiSistema=(LinearLayout) this.findViewById(R.id.LLy_DatiSys);
		Layout_ListaImpianti=(LinearLayout) this.findViewById(R.id.LLy_ListaImp);
		Layout_BottoniProgramma=(LinearLayout) this.findViewById(R.id.LL_BottoniProgramma);
		Layout_Info=(LinearLayout) this.findViewById(R.id.LLy_Info);
		Layout_DatiImpianto=(LinearLayout) this.findViewById(R.id.LLy_DatiImpianto);
		ET_Entry_Pass=(EditText) this.findViewById(R.id.ET_EntryPass);
		Effect_AudioTasti = new Effect(this, R.raw.button1);
        Effect_AudioAllarme = new Effect(this, R.raw.beepfastloop);
	}
	
	/*Tipo 1: avviso a toast personalizzato; Tipo 2: finestra di dialogo con conferma*/
	private int GestMessaggiUtente (int Tipo, int Modal, int Dato, int Descrizione)
	{
		// Tipo 1 shows a custom toast: Modal picks the title and icon, Dato picks the message text
		// and position, and Descrizione is shown as an error number or, for Dato 11, used as a
		// list index. Tipo 2 shows a dialog where Dato 1 confirms exit, 2 confirms a delete and 3
		// is a placeholder. The method returns 0 in every case.
		String h;
		if (Tipo==1)
		{
			// Kept in the field so the exit dialog can cancel it.
			toast = new Toast(getApplicationContext()); 
            LayoutInflater inflater = getLayoutInflater();  
            View layout1 = inflater.inflate(R.layout.toastluca,(ViewGroup) findViewById(R.id.toast_layout_root));  
            layout1.setBackgroundResource(R.drawable.fondo_avvisi_5);
            ImageView image = (ImageView) layout1.findViewById(R.id.image);  
            TextView text1 = (TextView) layout1.findViewById(R.id.text1);  
            
			switch (Modal)
			{
	            case 1:
	            	text1.setText(R.string.Sistema);
	            	image.setImageResource(R.drawable.sistema1); 
	            	break;
				case 2:
	            	text1.setText(R.string.Anomalia);
	            	image.setImageResource(R.drawable.pericolo); 
				    break;
				case 3:
		            text1.setText(R.string.Attenzione);
	            	image.setImageResource(R.drawable.pericolo); 
		            break;
				case 4:
		            text1.setText(R.string.Errore);
	            	image.setImageResource(R.drawable.anomaliaxx); 
		            break;
				case 5:
		            text1.setText(R.string.Ins_Dati);
	            	image.setImageResource(R.drawable.pericolo); 
		            break;
				default:
					break;
			}
            TextView text2 = (TextView) layout1.findViewById(R.id.text2);
            TextView text3 = (TextView) layout1.findViewById(R.id.text3);
			switch (Dato)
			{
				case 0:
		            text2.setText(R.string.Err_Gen_File);
		            text3.setText("");
					toast.setGravity(Gravity.CENTER, 0, 0);
		            toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 1:
					h=getResources().getText(R.string.Err_Number).toString()+" "+Descrizione;
		            text2.setText(R.string.Err_Save_File_System);
		            text3.setText(h);
					toast.setGravity(Gravity.CENTER, 0, 0);
		            toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 2:
					h=getResources().getText(R.string.Err_Number).toString()+" "+Descrizione;
					text2.setText(R.string.Err_Load_File_System);
		            text3.setText(h);
					toast.setGravity(Gravity.CENTER, 0, 0);
		            toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 3:
					h=getResources().getText(R.string.Err_Number).toString()+" "+Descrizione;
					text2.setText(R.string.Err_Save_File_System);
		            text3.setText(h);
					toast.setGravity(Gravity.CENTER, 0, 0);
		            toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 4:
					h=getResources().getText(R.string.Err_Number).toString()+" "+Descrizione;
					text2.setText(R.string.Err_Load_File_Impianto);
		            text3.setText(h);
					toast.setGravity(Gravity.CENTER, 0, 0);
		            toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 5:
					h=getResources().getText(R.string.Err_Number).toString()+" "+Descrizione;
					text2.setText(R.string.Err_No_Access_Sdcard_Cell);
		            text3.setText(h);
					toast.setGravity(Gravity.TOP, 0, 0);
		            toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 6:
					h=getResources().getText(R.string.Err_Number).toString()+" "+Descrizione;
				    text2.setText(R.string.Att_Pass_ConfPass_Ko);
				    text3.setText(h);
					toast.setGravity(Gravity.TOP, 0, 0);
				    toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 7:
					h=getResources().getText(R.string.Err_Number).toString()+" "+Descrizione;
				    text2.setText(R.string.Att_Descrizione_Imp_Ko);
				    text3.setText(h);
					toast.setGravity(Gravity.TOP, 0, 0);
				    toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 8:
					h=getResources().getText(R.string.Err_Number).toString()+" "+Descrizione;
				    text2.setText(R.string.Att_IndTcp_Imp_Ko);
				    text3.setText(h);
					toast.setGravity(Gravity.TOP, 0, 0);
				    toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 9:
					h=getResources().getText(R.string.Err_Number).toString()+" "+Descrizione;
				    text2.setText(R.string.Att_Porta_Imp_Ko);
				    text3.setText(h);
					toast.setGravity(Gravity.TOP, 0, 0);
				    toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 10:
					h=getResources().getText(R.string.Err_Number).toString()+" "+Descrizione;
				    text2.setText(R.string.Att_CodCript_Imp_Ko);
				    text3.setText(h);
					toast.setGravity(Gravity.TOP, 0, 0);
				    toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 11:
					// Descrizione is a list index here, not an error number.
					h=getResources().getText(R.string.Impianto).toString()+" "+Gestione_File.ST_ListaDisplay_None[Descrizione];
					h=h+" \n"+getResources().getText(R.string.Set_Impianto_Def_Sys).toString();
					text2.setText(h);
					text3.setText("");
					toast.setGravity(Gravity.TOP, 0, 0);
				    toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 12:
					h=getResources().getText(R.string.Err_Number).toString()+" "+Descrizione;
				    text2.setText(R.string.Err_Impianto_Def_Sys);
				    text3.setText(h);
					toast.setGravity(Gravity.TOP, 0, 0);
				    toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 13:
					h=getResources().getText(R.string.Err_Number).toString()+" "+Descrizione;
				    text2.setText(R.string.Err_Vettore_Dati_Ko);
				    text3.setText(h);
					toast.setGravity(Gravity.TOP, 0, 0);
				    toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 14:
				    text2.setText(R.string.Mess_VersioneFree_imp);
				    text3.setText("");
					toast.setGravity(Gravity.TOP, 0, 0);
				    toast.setDuration(Toast.LENGTH_LONG);
					break;
				case 15:
				    text2.setText(R.string.Mess_VersioneFree_DatiDemo);
				    text3.setText("");
					toast.setGravity(Gravity.TOP, 0, 0);
				    toast.setDuration(Toast.LENGTH_LONG);
					break;
				default:
					break;
							
			}
			toast.setView(layout1);
			toast.show();
		}	
		else if(Tipo==2)
		{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	switch (Modal)
			{
	            case 1:
	            	builder.setIcon(R.drawable.sistema1);
	            	builder.setTitle(R.string.Sistema);
	            	break;
				case 2:
	            	builder.setIcon(R.drawable.pericolo);
	            	builder.setTitle(R.string.Anomalia);
				    break;
				case 3:
	            	builder.setIcon(R.drawable.pericolo);
	            	builder.setTitle(R.string.Attenzione);
		            break;
				case 4:
	            	builder.setIcon(R.drawable.anomaliaxx);
	            	builder.setTitle(R.string.Errore);
		            break;
				default:
					break;
			}
	        switch (Dato)
	        {
		        case 1:
		        	//Conferma uscita dal programma
		            builder.setMessage(R.string.Conf_Out_Program);
				    builder.setPositiveButton(R.string.Si, new DialogInterface.OnClickListener()
				    {
				    	@Override
				    	public void onClick(DialogInterface dialog, int id)
				    	{
				    		// Yes closes the activity with RESULT_OK; PrimaApertura set to true
				    		// lets the next unlock auto-connect again, and state 9 marks the exit.
				    		Lib_DataEntry_Activity.this.setResult(RESULT_OK);
				    		// toast is null until a Tipo 1 message has been shown; the try covers
				    		// that case.
				    		try{toast.cancel();} catch (Exception e){}
							VG.PrimaApertura=true;
				    		VG.StatoGen_Applicazione = 9;
				    		Lib_DataEntry_Activity.this.finish();
				    	}
				    });builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() 
					{
				    	@Override
						public void onClick(DialogInterface dialog, int id) 
						{	
						}
			   			});break;
					case 2:
						//Conferma eliminazione impianto
						h=getResources().getText(R.string.Conf_Delete_Imp).toString();
						builder.setMessage(h + "\n" + Gestione_File.ST_ListaDisplay_None[Descrizione]+"?");
						// Copied into a final local so the listener can use it.
						final int app;
						app=Descrizione;
				    builder.setPositiveButton(R.string.Si, new DialogInterface.OnClickListener()
				    {
				    	@Override
				    	public void onClick(DialogInterface dialog, int id)
				    	{
				    		EliminaImpianto_Lista(app);
				    	}
				    });builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() 
					{
				    	@Override
						public void onClick(DialogInterface dialog, int id) 
						{	
						}
			   			});break;
					case 3:
					builder.setMessage("");
				    builder.setPositiveButton(R.string.Si, new DialogInterface.OnClickListener()
				    {
				    	@Override
				    	public void onClick(DialogInterface dialog, int id)
				    	{Toast.makeText(Lib_DataEntry_Activity.this, R.string.Chiudi, Toast.LENGTH_SHORT).show();}
				    });
				    builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() 
					{
				    	@Override
						public void onClick(DialogInterface dialog, int id) 
						{	Toast.makeText(Lib_DataEntry_Activity.this, R.string.No, Toast.LENGTH_SHORT).show();}
			   			});break;
					default:
						break;
	            }
		        
		        builder.create();
			    builder.show();
		}
		return 0;
	}

	//-----------------------------------------------------------------------------------------		
	//-----------------------------GESTIONE SPINNER IMPOSTAZIONI SISTEMA-----------------------
	//-----------------------------------------------------------------------------------------	
		public void IniMascheraImpSistema(int Modalità)
		{			
		//------Spinner Audio Tasti-------------	
	        ArrayAdapter<String> adapter_0 = createSpinnerAdapter_Audio();
		    // Binds all six spinners on every onStart. The settings spinners write their position
		    // into VG, either slot 9 of an array or the auto-connect mode, while the two plant
		    // spinners call the handler methods.
		    adapter_0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    final Spinner spinner_0 = (Spinner) findViewById(R.id.Spinner_AudioTasti);
	        spinner_0.setAdapter(adapter_0);
	        spinner_0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	        {
	          @Override
	          public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
	          {
	        	// The position is the value later saved to the file.
	        	VG.LivelloAudioTasto[9] = position;
	          }

	          @Override
	          public void onNothingSelected(AdapterView<?> arg0) 
		          {
		          }
	        });
		
		//------Spinner Audio All-------------	
	        ArrayAdapter<String> adapter_1 = createSpinnerAdapter_Audio();
		    adapter_1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    final Spinner spinner_1 = (Spinner) findViewById(R.id.Spinner_AudioAll);
	        spinner_1.setAdapter(adapter_1);
	        spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	        {
	          @Override
	          public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
	          {
	        	VG.LivelloAudioAll[9] = position;
	          }

	          @Override
	          public void onNothingSelected(AdapterView<?> arg0) 
		        	  {
		        	  }
		     });
			
		//------Spinner Vibrazione Tasti-------------	
	        ArrayAdapter<String> adapter_2 = createSpinnerAdapter_Vibrazione();
		    adapter_2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    final Spinner spinner_2 = (Spinner) findViewById(R.id.Spinner_Vibrazione);
	        spinner_2.setAdapter(adapter_2);
	        spinner_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	        {
	          @Override
	          public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
	          {
	        	  VG.TempoVibrazione[9] = position;
	          }
	          
	          @Override
	          public void onNothingSelected(AdapterView<?> arg0) 
	        	  {
	        	  }
	        });
				
		//------Spinner Connetti Auto-------------	
	        ArrayAdapter<String> adapter_4 = createSpinnerAdapter_ConnettiAuto();
		    adapter_4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    final Spinner spinner_4 = (Spinner) findViewById(R.id.Spinner_ConnettiAuto);
	        spinner_4.setAdapter(adapter_4);
	        spinner_4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	        {
	          @Override
	          public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
	          {
	        	  // Position 1 means default plant and 2 last connected, as TrovaImpDef_Ultimo
	        	  // reads them.
	        	  VG.Connetti_Imp_Predefinito_Ultimo = position;
	          }
	          
	          @Override
	          public void onNothingSelected(AdapterView<?> arg0) 
		        	  {
		        	  }
	        });
				
		//------Spinner Modal Connessione-------------	
	        ArrayAdapter<String> adapter_5 = createSpinnerAdapter_TipoConnessione();
		    adapter_5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    final Spinner spinner_5 = (Spinner) findViewById(R.id.Spinner_ModConnessione);
	        spinner_5.setAdapter(adapter_5);
	        spinner_5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	        {
	          @Override
	          public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
	          {
	        	  // Goes through the handler, so ModApertaImp can make it skip this call once.
	        	  Gestione_Spinner_ModConnessione(position);
	          }
	          
	          @Override
	          public void onNothingSelected(AdapterView<?> arg0) 
		      {
		      }
	        });
			
		//------Spinner Modalità Criptaggio-------------	
	        ArrayAdapter<String> adapter_8 = createSpinnerAdapter_TipoCriptaggio();
		    adapter_8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    final Spinner spinner_8 = (Spinner) findViewById(R.id.Spinner_Criptaggio);
	        spinner_8.setAdapter(adapter_8);
	        spinner_8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	        {
	          @Override
	          public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
	          {
	        	  Gestione_Spinner_Criptaggio(position);
	          }
	          
	          @Override
	          public void onNothingSelected(AdapterView<?> arg0) 
		      {
		      }
	        });
		}
		
		private ArrayAdapter<String> createSpinnerAdapter_Audio() 
		{
		// Spinner positions follow the order of this resource array and are saved as is, so
		// reordering the array changes what saved values mean.
		String[] data;
		ArrayAdapter<String> arrayAdapter;
		data = getResources().getStringArray(R.array.Audio);
		    
		arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data); 
		return arrayAdapter;
		}
			
		private ArrayAdapter<String> createSpinnerAdapter_Vibrazione() 
		{
		String[] data;
		ArrayAdapter<String> arrayAdapter;
		data = getResources().getStringArray(R.array.Vibrazione);
		    
		arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data); 
		return arrayAdapter;
		}
			
		private ArrayAdapter<String> createSpinnerAdapter_ConnettiAuto() 
		{
		String[] data;
		ArrayAdapter<String> arrayAdapter;
		data = getResources().getStringArray(R.array.AutoConn);
		    
		arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data); 
		return arrayAdapter;
		}
			
		private ArrayAdapter<String> createSpinnerAdapter_TipoConnessione() 
		{
		String[] data;
		ArrayAdapter<String> arrayAdapter;
		data = getResources().getStringArray(R.array.TipoConnessione);
		    
		arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data); 
		return arrayAdapter;
		}
		
		private ArrayAdapter<String> createSpinnerAdapter_TipoCriptaggio() 
		{
		String[] data;
		ArrayAdapter<String> arrayAdapter;
		data = getResources().getStringArray(R.array.Criptaggio);
		    
		arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data); 
		return arrayAdapter;
		}
	
	private int Connetti_Impianto(int position)
	{
		// Only mobile, Wi-Fi and Ethernet go on: the plant at position is loaded into the
		// structure, state 3 is set and the network type is returned. Any other type, 255
		// included, shows message 13, sets state 2 and returns 255.
		int Tipo_Connessione=255;
		// Refreshes VG.PresenzaVettore_Dati before the check.
		TestConnessione();
		switch (VG.PresenzaVettore_Dati)
		{
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_ETHERNET:
				try 
				{
					VG.StatoConnessione_Gen = 5;
					//Carica impianto
					GestFile.CaricaDati_FileAStruttura_Imp(position);
					// State 3 is what HandlerDEA tests before closing.
					VG.StatoGen_Applicazione=3;
					Tipo_Connessione=VG.PresenzaVettore_Dati;
				} 
				catch (Exception e)
				{
					// On an exception the state goes back to 2 and 255 is returned.
					GestMessaggiUtente(1, 4, 13, 0);
					VG.StatoGen_Applicazione=2;
				}
				break;
			default:
				GestMessaggiUtente(1, 1, 13, 0);
				VG.StatoGen_Applicazione=2;
				break;
		}
		return Tipo_Connessione;
	}
	
	
	private void TestConnessione()
	{
		// 255 marks no network.
		int Stato_Connettività=255;
		try
		{	
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null; the caught
			// NullPointerException leaves 255 in place.
			Stato_Connettività = activeNetwork.getType();
		}
		catch (NullPointerException e)
		{}
		VG.PresenzaVettore_Dati=Stato_Connettività;
		try
		{	
			// Only mobile, Wi-Fi and Ethernet get the connect icon; every other type, and 255, get
			// the other one.
			switch (VG.PresenzaVettore_Dati)
			{
				case ConnectivityManager.TYPE_MOBILE:
					ConnettiAction.setIcon(getResources().getDrawable(R.drawable.connetti)); 
					break;
				case ConnectivityManager.TYPE_WIFI:
					ConnettiAction.setIcon(getResources().getDrawable(R.drawable.connetti)); 
					break;
				case ConnectivityManager.TYPE_MOBILE_MMS:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
				case ConnectivityManager.TYPE_MOBILE_DUN:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
				case ConnectivityManager.TYPE_WIMAX:
				case ConnectivityManager.TYPE_BLUETOOTH:
				case ConnectivityManager.TYPE_DUMMY:
				case 255:
					ConnettiAction.setIcon(getResources().getDrawable(R.drawable.non_connetti)); 
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					ConnettiAction.setIcon(getResources().getDrawable(R.drawable.connetti)); 
					break;
				default:
					ConnettiAction.setIcon(getResources().getDrawable(R.drawable.non_connetti)); 
					break;
			}
		}
		catch (NullPointerException e)
		{}
	}
	
	private void IniVariabili()
	{
		// Auto-connect mode 0 and plant 1111 hold until the unlock reloads the saved settings.
		VG.Connetti_Imp_Predefinito_Ultimo=0;
		VG.N_Imp_Predefinito_Ultimo=1111;
		VG.PresenzaVettore_Dati=255;
		VG.StatoConnessione_Gen=255;
		Tavole.InizializzaTavole();
		VG.Old_Orientation=-1;
		VG.New_Orientation=-2;
	}
	
	//-------------------------------------------------------------------------------------	
	//-------------------------------CICLO DI VITA ACTIVITY--------------------------------
	//-------------------------------------------------------------------------------------
	@Override
	protected void onRestart() 
	{ 
		super.onRestart(); 
		// Returning to the activity locks it again: state 1, no attempts used and no password
		// mode, so SbloccaFile starts over with a password-less check.
		VG.StatoGen_Applicazione = 1;
		VG.PrimaApertura_DE = 0;
		VG.TentativiInsPassword = 0;
		VG.ModalPassword = 0;
		// Views and sounds are looked up again after the restart.
		Assegnazioni();
		//----- Inizializzazione variabili
		IniVariabili();
		GestoreLayout(0);
		// Keeps the auto-connect in SbloccaFile from firing on a restart; it needs VG.PrimaApertura true.
		VG.PrimaApertura=false;
		// PrimaApertura_DE was set to 0 above, so SbloccaFile runs here.
		if (VG.PrimaApertura_DE==0)
		{
			VG.PrimaApertura_DE=1;
			int esito=SbloccaFile(null);
			if (esito!=0){GestMessaggiUtente(2, 1, 1, 0);}
		}
		else
		{//Carica Layout
			GestoreLayout(1);
		}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Sets the network state before any list is built.
		TestConnessione();
		// Spinners are bound again on every start.
		IniMascheraImpSistema(0);
		// Both branches start a new Th_Base with the flag on; the else branch drops the old
		// reference first.
		if (Th_B ==null)
		{
	        Th_B = new Th_Base();
	        Th_B_Abilitato = true;
	        Th_B.start();
		}
		else
		{
			Th_B = null;
	        Th_B = new Th_Base();
	        Th_B_Abilitato = true;
	        Th_B.start();
		}		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Only the reference is cleared; the loop keeps running until onStop clears
		// Th_B_Abilitato.
		Th_B = null;
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// Ends the polling thread that onStart started; the next onStart starts a new one.
		Th_B_Abilitato = false;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	//Esegue sul thread principale le azioni richieste dal menu impianti
	private final Handler HandlerDEA = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// The message content is not read; each tick checks Azione, and ticks with Azione at 0
			// do nothing.
			switch (Azione)
			{
				case 1:
					// Reset before connecting, so the next tick does not repeat the request.
					Azione=0;
					Connetti_Impianto(PosizioneImpianto);
					// On failure Connetti_Impianto has already set state 2 and shown a message,
					// and the activity stays open.
					if ((VG.StatoGen_Applicazione == 3) && (VG.PresenzaVettore_Dati != 255 )) 
					{
						// Stops the polling before the activity closes.
						Th_B_Abilitato = false;
						// The last connected plant is recorded only in auto-connect modes 1 and 2,
						// the modes TrovaImpDef_Ultimo searches.
						if ((VG.Connetti_Imp_Predefinito_Ultimo==1)||(VG.Connetti_Imp_Predefinito_Ultimo==2))
						{
							Setta_Impianto_Ultimo(PosizioneImpianto);
						}
						finish();
					}
					break;
				default:
					break;
			}
		}

	};
	
//Thread che invia un messaggio all'handler ogni 100 ms finché è abilitato
public class Th_Base extends Thread
{

	public Th_Base()
	{
		// A daemon thread does not keep the JVM from exiting.
		setDaemon(true);
	}

	@Override
	public void run() 
	{
		String data = "Pippo";
		// Reads the volatile flag on each pass; onStop clearing it ends the loop.
		while (Th_B_Abilitato) 
		{
			// send message to main thread
			Message msg = HandlerDEA.obtainMessage();
			msg.obj = data;
			HandlerDEA.sendMessage(msg);
			try
			{
				// Sets the 100 ms pace; an interrupt is ignored and the loop goes on.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}
		}
	}	
}	
}
