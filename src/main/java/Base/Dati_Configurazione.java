package Base;

import java.io.Serializable;

// Classe che contiene l'elenco dei dati relativi al Setup dell'applicazione
public class Dati_Configurazione implements Serializable  
{	// Parte variabile
	/**
	 * Fixed at 1 so instances saved before a compatible field change still deserialize;
	 * incompatible changes need a new value. Every field is a String, int, boolean or int[], so
	 * default serialization covers them all.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * String fields start as empty strings, so their getters return null only after a setter has
	 * stored null.
	 */
	private String TitoloProg="";				// Campo Titolo applicazione da visualizzare su display
	private String PercorsoIcona="";				// Percorso immagine Icona programma
	private boolean Usa_Pw=false;				// Flag che indica se utilizzare la verifica del Password
	/**
	 * Starts as eight zeros. The getter and setter pass this array by reference, so the length is
	 * not guaranteed to stay at 8.
	 */
	private int Password[]=new int[8];
	private String Tipo_Audio_Tasti="";		// Nome file Audio tasti da utilizzare
	/**
	 * These audio and vibration options are ints rather than booleans, so values other than 0 and
	 * 1 are stored as given.
	 */
	private int Usa_Audio_Tasti=0;			// Flag che indica se utilizzare l'auduo quando si preme un tasto
	private String Tipo_Audio_All="";		// Nome file Audio allarme da utilizzare
	private int Usa_Audio_All=0;				// Flag che indica se utilizzare l'auduo allarme
	private int Usa_Vibrazioni_Tasti=0;		// Flag che indica se utilizzare la vibrazione quando si preme un tasto
	private int Usa_Vibrazioni_All=0;			// Flag che indica se utilizzare la vibrazione al event di allarme
	private boolean Salva_Su_SD=false;			// Flag che indica si salvare i dati su SD Card
	private String Ultimo_Imp_Connesso="";	// Variabile per indicare l'impianto a cui si è stati connessi per ultimo
	private String Imp_Default="";				// ID impianto di Default
	private int Modal_Connessione_Auto=0;	// Modalità di connessione automatica
	// Stringhe di configurazione
	private String C_St1="";
	private String C_St2="";
	private String C_St3="";
	private String C_St4="";
	// Indici di configurazione
	private int I_St1=0;
	private int I_St2=0;
	private int I_St3=0;
	private int I_St4=0;
	// Flag utilizzato per definire al "premere su tasto" se deve uscire la notifica del tasto premuto (-1: Non definito)
	private int MostraTastoPremuto=-1;				
	// Frequenza di aggiornamento della schermata tastiera (-1: Non definito)
	private int Frq_Agg_Tastiera=-1;
	// Frequenza di aggiornamento della schermata uscite (-1: Non definito)
	private int Frq_Agg_Uscite=-1;
	// Frequenza di aggiornamento della schermata diagnostica (-1: Non definito)
	private int Frq_Agg_Diagnostica=-1;
	// Frequenza di aggiornamento della schermata Eventi (-1: Non definito)
	private int Frq_Agg_Eventi=-1;
	// Frequenza di aggiornamento della schermata Ultimo Evento (-1: Non definito)
	private int Frq_Agg_UltimoEvento=-1;

	// Costruttore -------------------------------------------------------------------------------
	public Dati_Configurazione(int Modal_Setup) 
	{	
	}
	//--------------------------------------------------------------------------------------
  	// Metodo per "READ" i valori dei parametri -------------------------------------------
  	// Legge il dato richiesto ------------------------
	public String getTitoloProg() {return TitoloProg;}
	public String getPercorsoIcona() {return PercorsoIcona;}
	public boolean getUsa_Pw() {return Usa_Pw;}
	/**
	 * Returns the stored array itself, so writing into it changes the configuration directly.
	 */
	public int[] getPassword() {return Password;}
	public String getTipo_Audio_Tasti() {return Tipo_Audio_Tasti;}
	public int getUsa_Audio_Tasti() {return Usa_Audio_Tasti;} 
	public String getTipo_Audio_All() {return Tipo_Audio_All;}
	public int getUsa_Audio_All() {return Usa_Audio_All;}
	public int getUsa_Vibrazioni_Tasti() {return Usa_Vibrazioni_Tasti;}
	public int getUsa_Vibrazioni_All() {return Usa_Vibrazioni_All;}
	public boolean getSalva_Su_SD() {return Salva_Su_SD;}
	public String getUltimo_Imp_Connesso() {return Ultimo_Imp_Connesso;}
	public String getImp_Default() {return Imp_Default;}
	public int getModal_Connessione_Auto() {return Modal_Connessione_Auto;}
	public String getC_St1() {return C_St1;}
	public String getC_St2() {return C_St2;}
	public String getC_St3() {return C_St3;}
	public String getC_St4() {return C_St4;}
	public int getI_St1() {return I_St1;}
	public int getI_St2() {return I_St2;}
	public int getI_St3() {return I_St3;}
	public int getI_St4() {return I_St4;}
	public int getMostraTastoPremuto() {return MostraTastoPremuto;}
	/**
	 * These refresh getters return -1 until a value is set, so callers must handle -1 before using
	 * the result as a frequency.
	 */
	public int getFrq_Agg_Tastiera() {return Frq_Agg_Tastiera;}
	public int getFrq_Agg_Uscite() {return Frq_Agg_Uscite;}
	public int getFrq_Agg_Diagnostica() {return Frq_Agg_Diagnostica;}
	public int getFrq_Agg_Eventi() {return Frq_Agg_Eventi;}
	public int getFrq_Agg_UltimoEvento() {return Frq_Agg_UltimoEvento;}

  	// Metodo per "WRITE" i valori dei parametri --------------------------------------------------------
  	// Imposta il dato richiesto ------------------------
	public void setTitoloProg(String Dato) {TitoloProg=Dato;}
	public void setPercorsoIcona(String Dato) {PercorsoIcona=Dato;}
	public void setUsa_Pw(boolean Dato) {Usa_Pw=Dato;}
	/**
	 * Keeps the caller's array, so later changes to that array show up here. Any length, or null,
	 * is accepted.
	 */
	public void setPassword(int Dato[]) {Password=Dato;}
	public void setTipo_Audio_Tasti(String Dato) {Tipo_Audio_Tasti=Dato;}
	public void setUsa_Audio_Tasti(int Dato) {Usa_Audio_Tasti=Dato;} 
	public void setTipo_Audio_All(String Dato) {Tipo_Audio_All=Dato;}
	public void setUsa_Audio_All(int Dato) {Usa_Audio_All=Dato;}
	public void setUsa_Vibrazioni_Tasti(int Dato) {Usa_Vibrazioni_Tasti=Dato;}
	public void setUsa_Vibrazioni_All(int Dato) {Usa_Vibrazioni_All=Dato;}
	public void setSalva_Su_SD(boolean Dato) {Salva_Su_SD=Dato;}
	public void setUltimo_Imp_Connesso(String Dato) {Ultimo_Imp_Connesso=Dato;}
	public void setImp_Default(String Dato) {Imp_Default=Dato;}
	public void setModal_Connessione_Auto(int Dato) {Modal_Connessione_Auto=Dato;}
	public void setC_St1(String Dato) {C_St1=Dato;}
	public void setC_St2(String Dato) {C_St2=Dato;}
	public void setC_St3(String Dato) {C_St3=Dato;}
	public void setC_St4(String Dato) {C_St4=Dato;}
	public void setI_St1(int Dato) {I_St1=Dato;}
	public void setI_St2(int Dato) {I_St2=Dato;}
	public void setI_St3(int Dato) {I_St3=Dato;}
	public void setI_St4(int Dato) {I_St4=Dato;}
	public void setMostraTastoPremuto(int Dato) {MostraTastoPremuto=Dato;}
	/**
	 * No setter checks its value: zero, negative numbers and -1 are all stored as given.
	 */
	public void setFrq_Agg_Tastiera(int Dato) {Frq_Agg_Tastiera=Dato;}
	public void setFrq_Agg_Uscite(int Dato) {Frq_Agg_Uscite=Dato;}
	public void setFrq_Agg_Diagnostica(int Dato) {Frq_Agg_Diagnostica=Dato;}
	public void setFrq_Agg_Eventi(int Dato) {Frq_Agg_Eventi=Dato;}
	public void setFrq_Agg_UltimoEvento(int Dato) {Frq_Agg_UltimoEvento=Dato;}

}
