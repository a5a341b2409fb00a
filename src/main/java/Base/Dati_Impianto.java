package Base;

import java.io.Serializable;

// Classe che contiene l'elenco dei dati relativi ad un impianto
public class Dati_Impianto implements Serializable  
{	// Parte variabile
	/**
	 * Uscita holds Dati_Uscite objects, which are also Serializable, so a saved plant carries all
	 * its outputs.
	 */
	private static final long serialVersionUID = 1L;
	private String Descrizione="";			// Descrizione associata all'impianto
	private String TipoCentrale="";			// Stringa che identifica il tipo di centrale utilizzata
	private int IndCetrale=0;				// Indirizzo della centrale
	private int TipoCriptaggio=0;			// Tipo di criptaggio utilizzato per la comunicazione
	/**
	 * Starts as six zeros. The getter returns this array and the setter stores the caller's array,
	 * so both sides share one object.
	 */
	private int CodiceSicurezza[]=new int[6];
	private int ModConn_Tcp_Server=0;		// Flag che definisce il tipo di connessione utilizzata
	private String Ind_Tcp_Server="";		// Indirizzo del TCP_Server
	/**
	 * The port is kept as text and is not parsed or range-checked here.
	 */
	private String Porta_Tcp="";			// Porta utilizzata per la connessione
	private String PercorsoSuonoAllarme="";	// Percorso del file del tipo di allarme da utilizzare per questo impianto
	private String CodiceRiconoscimento="";	// Codice di Riconoscimento oppure la password richiesta per abilitare la connessione
	// Definizione delle 2 Stringe messe a disposizione 
	private String St1="";
	private String St2="";
    // Dati per la descrizione delle uscite
	public Dati_Uscite Uscita[]=new Dati_Uscite[VG.MaxNum_Uscite];
	
	// Costruttore -------------------------------------------------------------------------------
	public Dati_Impianto(int Modal_Setup) 
	{	
	    // The Uscita array is allocated by its field initializer before this loop runs. Its length
	    // is whatever VG.MaxNum_Uscite held when this instance was created, and this loop leaves
	    // no slot null.
	    for(int i = 0;i < Uscita.length; i++) 
	    {
	    	// Each slot gets its own index as the program output number (slot 3 gets 3), an empty
	    	// description, and -1 in every other numeric field.
	    	Uscita[i]=new Dati_Uscite(i,-1,"",-1,-1,-1,-1,-1,-1);
		}		
	}
	//--------------------------------------------------------------------------------------
  	// Metodo per "READ" i valori dei parametri -------------------------------------------
  	// Legge il dato richiesto ------------------------
	public String getDescrizione() {return Descrizione;}
	public String getTipoCentrale() {return TipoCentrale;}
	public int getIndCetrale() {return IndCetrale;}
	public int getTipoCriptaggio() {return TipoCriptaggio;}
	public int[] getCodiceSicurezza() {return CodiceSicurezza;}
	public int getModConn_Tcp_Server() {return ModConn_Tcp_Server;}
	public String getInd_Tcp_Server() {return Ind_Tcp_Server;}
	public String getPorta_Tcp() {return Porta_Tcp;}
	public String getPercorsoSuonoAllarme() {return PercorsoSuonoAllarme;}
	public String getCodiceRiconoscimento() {return CodiceRiconoscimento;}
	public String getSt1() {return St1;}
	public String getSt2() {return St2;}
	
  	// Metodo per "WRITE" i valori dei parametri --------------------------------------------------------
  	// Imposta il dato richiesto ------------------------
	public void setDescrizione(String Dato) {Descrizione=Dato;}
	public void setTipoCentrale(String Dato) {TipoCentrale=Dato;}
	public void setIndCetrale(int Dato) {IndCetrale=Dato;}
	public void setTipoCriptaggio(int Dato) {TipoCriptaggio=Dato;}
	public void setCodiceSicurezza(int Dato[]) {CodiceSicurezza=Dato;} 
	public void setModConn_Tcp_Server(int Dato) {ModConn_Tcp_Server=Dato;}
	public void setInd_Tcp_Server(String Dato) {Ind_Tcp_Server=Dato;}
	public void setPorta_Tcp(String Dato) {Porta_Tcp=Dato;}
	public void setPercorsoSuonoAllarme(String Dato) {PercorsoSuonoAllarme=Dato;}
	public void setCodiceRiconoscimento(String Dato) {CodiceRiconoscimento=Dato;}
	public void setSt1(String Dato) {St1=Dato;}
	public void setSt2(String Dato) {St2=Dato;}
		
}
