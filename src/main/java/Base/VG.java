package Base;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

// -----------------------------------------------------------------------------------------------------------------------------------//
//  CLASSE alla quale si può accedere da tutta la applicazione --------------------------------------------------------------//
// -----------------------------------------------------------------------------------------------------------------------------------//
public class VG
{
	// TIPO DI MESSAGGIO utilizzato 
	// Posizione definizione di Start/End del messaggio
	public static final int SOT=1;							// Start Of Text
	public static final int EOT=2;							// End Of Text

	// DEBUG programma -------------------------	
  	public static final boolean Debug_Tabelle=false;		// Per Debug su LOG Cat dei dati riempiti nelle tabelle
  	/**
  	 * These flags are static final false, so any if block guarded by one of them is dropped at
  	 * compile time. Enabling one means changing it to true and rebuilding.
  	 */
  	public static final boolean Debug_Rx_Mess=false;		// Per Debug su LOG Cat dei messaggi ricevuti
  	public static final boolean Debug_Tx_Mess=false;		// Per Debug su LOG Cat dei messaggi trasmessi
  	public static final boolean Debug_Gen_Mess=false;		// Per Debug su LOG Cat generici delle comunicazioni
  	public static final boolean Debug_Sound=false;			// Per Debug allarme audio
  	public static final boolean Debug_Sinc_Mess=false;		// Per Debug su LOG Cat dei messaggi Syncronizzazione

  	// Tabella delle configurazioni delle centrali
  	public static Setup_Centrale IniFw[][]=new Setup_Centrale[5][10];
	
	public static String RitornoConn="";
	// Definizione funzionalità dei Prog Bar
	public static int ValPB_TCon=0;			// Valore da applicare al riporto PB
	
	// Contiene i valori delle icone Logo utilizzati per inserire le immagini scelte in fase di personalizzazione sito 
	public static Drawable Icona_LogoNomeProgramma=null;// Icona logo del Programma		
	public static Drawable Icona_LogoPersonalizzazione_sito=null;// Icona logo personalizzazione sito
	public static Drawable Icona_LogoDED_sito=null;	// Defiisce l'immagine DED da inserire
		
	// Immagine utilizzata nelle varie finestre
	public static ImageView Immagine_Logo=null;
	public static ImageView Immagine_LogoDED=null;
	public static ImageView Immagine_LogoPersonalizzazione=null;
	public static ImageView Immagine_LogoPersonalizzazione_sito2=null;
	public static ImageView Immagine_LogoNomeProgramma=null;
	
	// Stato generale delle applicazioni -----
	public static int StatoGen_Applicazione=0;
	// Definisce i valori modificabili utilizzati da tutta l'applicazione  ------------------------------------------------------
	public static Dati_Impianto Dati_Impianto_0=new Dati_Impianto(0);
	/**
	 * A single shared instance. Every field keeps its declared default until a setter runs.
	 */
	public static Dati_Configurazione Dati_Configurazione_0=new Dati_Configurazione(0); // Destinato alle configurazioni dell'applicazione
	// Valori di visualizzazione della tastiera
	public static int SetDisplay_L1_NomePersonalizzazione[]={32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32};
	/**
	 * Each display line holds 16 entries, all starting at 32, so valid indexes are 0 to 15.
	 */
	public static int SetDisplay_L2_NomePersonalizzazione[]={32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32};
	
	// Dati recuperabili da file esterni --------------------------------------------------------------------------------------------
	public static String NomeFileSis="--";					// File scelto utilizzato se dal selettore impianto si possono utilizzare i file
	/**
	 * These start as "--" rather than an empty string until a file or folder is chosen.
	 */
	public static String NomeFileImp="--";					// File scelto utilizzato se dal selettore impianto si possono utilizzare i file
	public static String NomeFolderImp="--";				// Folder scelto utilizzato se dal selettore impianto si possono utilizzare i files
	
	public static String NomeProgramma="";					// Stringa contenente il nome programma corrente
	public static String NomeProgrammaVersRelease="";		// Stringa contenente il nome programma corrente con versione e bersione release
	public static String VersionName="";					// Recuperato dal PackInfo
	public static int VersionCode=0;						//	"			"
	public static int Release=0;							// 	"			"
	public static int VersModifica=0;						//	"			"

	// Definisce i comandi variabili
	public static int TempoVibrazione[]={0,25,75,150,0,0,0,0,0,0};			// Definisce il tempo di vibrazione quando si preme un tasto
	/**
	 * Levels rise from 0.0 at index 0 to 1.0 at index 4. Indexes 5 to 9 go back to 0.0.
	 */
	public static float LivelloAudioTasto[]={0.0f,0.1f,0.3f,0.7f,1.0f,0.0f,0.0f,0.0f,0.0f,0.0f};		// Definisce il lovello del volume quando si preme un tasto
	public static float LivelloAudioAll[]={0.0f,0.1f,0.3f,0.7f,1.0f,0.0f,0.0f,0.0f,0.0f,0.0f};		// Definisce il volume dell'ALL quando e attivo
	public static int Connetti_Imp_Predefinito_Ultimo=0;	// Variabile per indicare che in fase di collegamento si andra a sostenere l'impianto predefinito
															// oppure l'ultimo a cui si è stati collegati
	public static int N_Imp_Predefinito_Ultimo=1111;			// Numero dell'impianto predefinito/ultimo con il quale si ha tentato/stabilito collegamento

	public static int PresenzaVettore_Dati=0xFF;			// Indica la presenza di un vettore dati da visualizzare
	public static int StatoConnessione_Gen=0xFF;			// Stato della connessione (mantenerlo in valore esadecimale)
	public static boolean PrimaApertura=true;				// INDICA SE L'APPLICAZIONE E' APERTA PER LA PRIMA VOLTA OPPURE RESTA VIVA

	// DATI PER LA ROTAZIONE DELLO SCHERMO -------------------------------------------------------------------------------------
	public static int Old_Orientation=-1;
	/**
	 * The two orientations start at different values, so they compare unequal until one is
	 * assigned the other's value.
	 */
	public static int New_Orientation=-2;
	public static Boolean Ridimensionamento_Display=false;
	public static int  PrimaApertura_DE=0;


	// Definisce l'ambiente di visualizzazione attuale
	public static int IndiceLayoutVisualizzato=0;
	
	// Vettore dati
	public static int VettDatiArrivo[];						// Contiene i dati arrivati

	public static boolean End_Thread=false;					// Flag di chiusura dei thread

	// LOCALIZZAZIONE 
	public static int IndirizzoCentrale=4;					// INDIRIZZO PRESTABILITO

	public static String CodiceSicurezza="";				// Stringa utilizzata per definire il codice sicurezza per la criptazione delle comunicazioni
	public static boolean Usa_CodSicurezza_Tastiera=false;	// Indica se richiedere il codice di sicurezza lato tastiera
	public static boolean Usa_CodSicurezza_Monitor=false;	// Indica se richiedere il codice di sicurezza lato monitor
	public static String NomeCentraleCompleto="";			// Stringa che identifica il nome completo della centrale e della versione
	public static int TipoPersonalizzazioneNum=-1;			// Tipo di personalizzazione (-1: non definito)
	public static int VersioneFirmwareNum=-1;				// Versione del firmware (-1: non definito)
	public static int VersioneTipoCentraleNum=-1;			// Tipo di centrale (-1: non definito)
	/**
	 * A byte counter: its range is -128 to 127, and incrementing past 127 wraps to -128.
	 */
	public static byte TentativiInsPassword=0;				// Contatore dei tentativi di immissione della password
    public static int ModalPassword=0;						// Variabile che definisce il tipo password utilizzato

	/**
	 * Not final, so Dati_Impianto reads it each time an instance is built. Changing it affects
	 * only plants created afterwards.
	 */
	public static int MaxNum_Uscite=256;					// Numero di uscite disponibili alla centrale
	public static int MaxNum_GruppiUscite=16;					// Numero di gruppi uscite disponibili per identificare le uscite
	public static boolean Exit_da_Background=false;			// Flag che indica se era stata selezionata la chiusura dell'applicazione quando
															// si è andati in background
 
}
