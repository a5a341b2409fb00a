package Base;

public class Setup_Centrale 
{	// Parte costante
		// Dedinizione configurazione utilizzate con le reti
	private final int N_IngressiPerModIngresso=8;		// Numero ingressi per modulo
	/**
	 * Per-module sizes used by the derived totals below. For example, 3 input modules give 24
	 * inputs and 6 outputs.
	 */
	private final int N_UscitePerModIngresso=2;			// Numero uscite su modulo ingresso
	private final int N_UscitePerModUscita=8;			// Numero uscite su modulo uscita
		// Dedinizione modulti utilizzati
	private final int N_IngressiSuPlugInIngresso=8;		// Numero di ingressi su modulo plug-in
	// Definizioni utilizzate a centrale
	private final int N_IngressiSuCentrale=8;			// Numero di ingressi sulla centrale
	/**
	 * Returned unchanged by getN_UsciteSuCentrale, whatever the configuration.
	 */
	private final int N_UsciteSuCentrale=2;				// Numero di uscite sulla centrale

	// Parte variabile
	private String Nome_Centrale;				// Nome da associare alla centrale
	/**
	 * After the no-argument constructor these fields stay null, 0 or false, so every derived
	 * module total is 0.
	 */
	private String Etichetta;					// Etichetta associata alla centrale
	private int N_Bus;
	private int N_Aree;
	private int N_Tastiere;
	private int N_ModIng;
	private int N_ModOut;
	private int N_ModRadio;
	private int N_ModChiave;
	private int N_Pw;
	private int N_Combinatore;
	private int N_ZoneFilo;
	private int N_ZoneRadio;
	private int N_Uscite;
	private int N_Eventi;
	/**
	 * Only this field has a setter. All the other counts are fixed once the full constructor has
	 * run.
	 */
	private boolean PresenzaPlugIn_Ingressi;

	// Costruttore senza parametri: imposta solo la parte costante
	public Setup_Centrale()
	{
	}

    // Definisce le caratteristiche alla creazione della classe
	public Setup_Centrale(
				String Win_Nome_Centrale,
				String Win_Etichetta,
				int Win_N_Bus,
				int Win_N_Aree,
				int Win_N_Tastiere,
				int Win_N_ModIng,
				int Win_N_ModOut,
				int Win_N_ModRadio,
				int Win_N_ModChiave,
				int Win_N_Pw,
				int Win_N_Combinatore,
				int Win_N_ZoneFilo,
				int Win_N_ZoneRadio,
				int Win_N_Uscite,
				int Win_N_Eventi,
				boolean Win_PresenzaPlugIn_Ingressi
				)
	{	Nome_Centrale=Win_Nome_Centrale;
		// Counts are stored without checks, so a negative count gives a negative derived total.
		Etichetta=Win_Etichetta;
		N_Bus=Win_N_Bus;
		N_Aree=Win_N_Aree;
		N_Tastiere=Win_N_Tastiere;
		N_ModIng=Win_N_ModIng;
		N_ModOut=Win_N_ModOut;
		N_ModRadio=Win_N_ModRadio;
		N_ModChiave=Win_N_ModChiave;
		N_Pw=Win_N_Pw;
		N_Combinatore=Win_N_Combinatore;
		N_ZoneFilo=Win_N_ZoneFilo;
		N_ZoneRadio=Win_N_ZoneRadio;
		N_Uscite=Win_N_Uscite;
		N_Eventi=Win_N_Eventi;
		PresenzaPlugIn_Ingressi=Win_PresenzaPlugIn_Ingressi;
	}	

	
  	// Metodo per "READ" i valori dei parametri -------------------------------------------
  	// Legge il dato richiesto ------------------------
	public String getNome_Centrale() {return Nome_Centrale;}
	public String getEtichetta() {return Etichetta;}
	public int getN_Bus() {return N_Bus;}
	public int getN_Aree(){return N_Aree;}
	public int getN_Tastiere(){return N_Tastiere;}
	public int getN_ModIng(){return N_ModIng;}
	public int getN_ModOut(){return N_ModOut;}
	public int getN_ModRadio(){return N_ModRadio;}
	public int getN_ModChiave(){return N_ModChiave;}
	public int getN_Pw(){return N_Pw;}
	public int getN_Combinatore(){return N_Combinatore;}
	public int getN_ZoneFilo(){return N_ZoneFilo;}
	public int getN_ZoneRadio(){return N_ZoneRadio;}
	public int getN_Uscite(){return N_Uscite;}
	public int getN_Eventi(){return N_Eventi;}
	public boolean getPresenzaPlugIn_Ingressi(){return PresenzaPlugIn_Ingressi;}
	
  	// Metodo per "WRITE" i valori dei parametri --------------------------------------------------------
  	// Imposta il dato richiesto ------------------------
	public void setPresenzaPlugIn_Ingressi(boolean Dato) {PresenzaPlugIn_Ingressi=Dato;}
	
  	// Indica la configurazione esistente con i moduli presenti -----------------------------------------
	public int getN_IngressiSuModuli_Ing(){return N_ModIng*N_IngressiPerModIngresso;}
	/**
	 * Two outputs per input module. For example, 3 modules give 6 outputs.
	 */
	public int getN_UsciteSuModuli_Ing(){return N_ModIng*N_UscitePerModIngresso;}
	/**
	 * Eight outputs per output module. For example, 4 modules give 32 outputs.
	 */
	public int getN_UsciteSuModuli_Out(){return N_ModOut*N_UscitePerModUscita;}
	public int getN_UsciteSuCentrale(){return N_UsciteSuCentrale;}
}
