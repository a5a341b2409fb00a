package Base;

import java.io.Serializable;

// Classe che contiene l'elenco dei dati relativi ad una uscita
public class Dati_Uscite implements Serializable  
{	// Parte variabile
	/**
	 * Fixed at 1 so saved outputs stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These fields have no initializers. Both constructors assign all nine of them.
	 */
	private int Numero_Uscita_Programma;		// Numero uscita nell'ambito del programma
	private int Numero_Uscita_Centrale;			// Numero uscita nell'ambito centrale
	private String Descrizione;					// Descrizione associata all'uscita
	private int Stato;							// Stato dell'uscita
	private int Gruppo_A;						// Gruppo uscite A
	private int Gruppo_B;						// Gruppo uscite B
	private int Gruppo_C;						// Gruppo uscite C
	private int Gruppo_D;						// Gruppo uscite D
	private int ModalGruppo;					// Definizione come utilizzare i dati del Gruppo

	// Costruttore -------------------------------------------------------------------------------
	public Dati_Uscite(
		int Win_Numero_Uscita_Programma,
		int Win_Numero_Uscita_Centrale, 
		String Win_Descrizione,
		int Win_Stato,
		int Win_Gruppo_A,
		int Win_Gruppo_B,			
		int Win_Gruppo_C,
		int Win_Gruppo_D,
		int Win_ModalGruppo	 
		) 
	{	
		// Values are stored without range checks. Dati_Impianto passes -1 for every field it
		// leaves unset.
		Numero_Uscita_Programma=Win_Numero_Uscita_Programma;
		Numero_Uscita_Centrale=Win_Numero_Uscita_Centrale;
		Descrizione=Win_Descrizione;
		Stato=Win_Stato;
		Gruppo_A=Win_Gruppo_A;
		Gruppo_B=Win_Gruppo_B;
		Gruppo_C=Win_Gruppo_C;
		Gruppo_D=Win_Gruppo_D;
		ModalGruppo=Win_ModalGruppo;
	}
	
	  // Inizializza il dato con quello ricevuto
	  public Dati_Uscite(Dati_Uscite Dati_Uscite_Corrente)
		{
			 // The getters must be listed in the same order as the main constructor's parameters.
			 // Eight of them are ints, so swapping two would still compile and quietly mix the
			 // fields up. A null argument throws NullPointerException.
			 this
			 (
				Dati_Uscite_Corrente.getNumero_Uscita_Programma(),
				Dati_Uscite_Corrente.getNumero_Uscita_Centrale(), 
				Dati_Uscite_Corrente.getDescrizione(),
				Dati_Uscite_Corrente.getStato(),
				Dati_Uscite_Corrente.getGruppo_A(),
				Dati_Uscite_Corrente.getGruppo_B(),			
				Dati_Uscite_Corrente.getGruppo_C(),
				Dati_Uscite_Corrente.getGruppo_D(),
				Dati_Uscite_Corrente.getModalGruppo()	 
			);
		}  
	
	//--------------------------------------------------------------------------------------
  	// Metodo per "READ" i valori dei parametri -------------------------------------------
  	// Legge il dato richiesto ------------------------
	public int getNumero_Uscita_Programma() {return Numero_Uscita_Programma;}
	public int getNumero_Uscita_Centrale() {return Numero_Uscita_Centrale;}
	public String getDescrizione() {return Descrizione;}
	public int getStato() {return Stato;}
	public int getGruppo_A() {return Gruppo_A;}
	public int getGruppo_B() {return Gruppo_B;}
	public int getGruppo_C() {return Gruppo_C;}
	public int getGruppo_D() {return Gruppo_D;}
	public int getModalGruppo() {return ModalGruppo;}
	
  	// Metodo per "WRITE" i valori dei parametri --------------------------------------------------------
  	// Imposta il dato richiesto ------------------------
	public void setNumero_Uscita_Programma(int Dato) {Numero_Uscita_Programma=Dato;}
	public void setNumero_Uscita_Centrale(int Dato) {Numero_Uscita_Centrale=Dato;}
	public void setDescrizione(String Dato) {Descrizione=Dato;}
	public void setStato(int Dato) {Stato=Dato;}
	public void setGruppo_A(int Dato) {Gruppo_A=Dato;}
	public void setGruppo_B(int Dato) {Gruppo_B=Dato;}
	public void setGruppo_C(int Dato) {Gruppo_C=Dato;}
	public void setGruppo_D(int Dato) {Gruppo_D=Dato;}
	public void setModalGruppo(int Dato) {ModalGruppo=Dato;}
}
