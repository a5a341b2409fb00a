/*
 * Persists the app's configuration and its list of plants as Java-serialized lists,
 * AES/CBC-encrypted and Base64-encoded, in a folder on external storage. ControllaCartellaFile
 * runs first: it encodes the typed password into the shared configuration and sets the static
 * folder path. If the system file is absent, it also writes a default configuration, and then
 * reads the file back. The CaricaDati, Aggiungi, Modifica and Elimina methods move single objects
 * between the VG globals and the in-memory lists, while the EseguiCript and EseguiDecript methods
 * write or load a whole list. Mode 0 uses the static key and IV set up by IniChiavi; mode 1
 * derives them from the configuration's password through GeneraIv and GeneraChiave. Most steps
 * report an int code, 0 meaning success.
 */
package IxvoLix;

import Base.Dati_Configurazione;
import Base.Dati_Impianto;
import Base.Dati_Uscite;
import Base.Tavole;
import Base.VG;

import android.os.Environment;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Gestione_File {
   
	/**
	 * Folder path shared by every read and write; until ControllaCartellaFile runs it holds
	 * VG.NomeFileImp, afterwards the external-storage folder with a trailing slash.
	 */
	private static String NomePercorso = VG.NomeFileImp;
	private static int NumMaxImp = 1000;
	/**
	 * Number of plants shown after the last EseguiDecript_Lettura_Imp; reset to 0 at the start of
	 * each read and capped at 1 for some list types.
	 */
	public static int NumImpPresenti = 0;
	private static int VersioneCodice = 4;
	/**
	 * Static key and IV for mode 0 (and mode 3 on plant reads); while they are null, encrypt
	 * returns "err" and Decrypt returns its failure marker, so IniChiavi must run first.
	 */
	private static byte[] Key_def = null;
	private static byte[] Iv_def = null;       
	/**
	 * Working key and IV for modes 1 and 2, recomputed from a password before every use.
	 */
	private static byte[] Key_per = null;
	private static byte[] Iv_per = null;
	
	/**
	 * Display strings filled by EseguiDecript_Lettura_Imp, one per shown plant: description,
	 * "address:port" and recognition code, index-aligned with list_Imp.
	 */
	public static String ST_ListaDisplay_None[]= {};
	public static String ST_ListaDisplay_Ip[] = {};
	public static String ST_ListaDisplay_Rn[] = {};
	
    //------------------------------------------------------------
	// Creazione lista struttura impianti
	//------------------------------------------------------------
    public List <Serializable> list_Sis = new ArrayList<Serializable>();
    /**
     * list_Sis holds a single element, the configuration, at index 0; list_Imp holds the
     * Dati_Impianto entries in file order and is what EseguiCript_Scrittura_Imp serializes.
     */
    public List <Serializable> list_Imp = new ArrayList<Serializable>();	
    public List <Serializable> App_list_Imp = new ArrayList<Serializable>();

	
	//------------------------------------------------------------
	// Lettura oggetti: solo le classi che i file contengono
	//------------------------------------------------------------
	private static class LetturaOggetti extends ObjectInputStream {
		/**
		 * Whitelist checked by resolveClass; "[I" is the JVM name for int[]. A stream naming any
		 * other class is rejected with InvalidClassException, which is an IOException, so the
		 * readers return 16.
		 */
		private static final List<String> CLASSI = Arrays.asList("java.util.ArrayList", "[I",
				Dati_Configurazione.class.getName(), Dati_Impianto.class.getName(),
				Dati_Uscite.class.getName(), Dati_Uscite[].class.getName());

		LetturaOggetti(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			if (!CLASSI.contains(desc.getName())) {
				throw new InvalidClassException(desc.getName(), "classe non ammessa nel file");
			}
			return super.resolveClass(desc);
		}
	}

	/**
	 * Allocates 16-byte arrays for both key/IV pairs, so AES runs with 128-bit keys; Key_per and
	 * Iv_per are overwritten anyway whenever a password-derived mode runs.
	 */
	public static void IniChiavi() {
		// Chiavi e vettori di inizializzazione da configurare (16 byte)
		Key_def = new byte[16];
		Iv_def = new byte[16];
		Key_per = new byte[16];
	    Iv_per = new byte[16];
	}
	
	/**
	 * Maps each character of Dato through Tavole.Converti_File into an 8-slot array; slots past
	 * the string's end stay 0, and more than 8 characters throws ArrayIndexOutOfBoundsException.
	 * GeneraIv and GeneraChiave search this form back through the same table.
	 */
	public int [] CodificaPassword (String Dato) {
		int[] app = new int[8];
		
		for (int i = 0; i < Dato.length(); i++) {
			app[i] = Tavole.Converti_File(Dato.charAt(i));
		}
		return app;
	}

	/**
	 * Like CodificaPassword but with 6 slots, and unused slots stay 255 instead of 0; more than 6
	 * characters throws ArrayIndexOutOfBoundsException.
	 */
	public int [] CodificaCodiceSicurezza (String Dato) {
		int[] app = {255,255,255,255,255,255};
		
		for (int i = 0; i < Dato.length(); i++) {
			app[i] = Tavole.Converti_File(Dato.charAt(i));
		}
		return app;
	}	
    
	//----------------------------------------------
	// Funzione di controllo esistenza percorso
	// e file specifici
	//----------------------------------------------	
	public int ControllaCartellaFile(int Modal, String Dato) {
	    // Returns 0 once the system file is loaded into list_Sis. It returns 2 if the folder can't
	    // be created, and 6 or 10 on I/O exceptions during the write or read. Otherwise it returns
	    // the code of the failing step: 38, 39, 13, 14 or 20 on creation, and 21, 18, 16 or 17 on
	    // reading.
	    int result = 2;
	    int tappa_cod_1 = 0;
	    int[] password; 
	    
	    //------------------------------
		//Codifica password
	    //------------------------------
	    password = CodificaPassword(Dato);
		//Inserisco la password codificata in configurazione
	    VG.Dati_Configurazione_0.setPassword(password);
	    
		//Costruisco il percorso        
		File sd;
		sd = Environment.getExternalStorageDirectory();
	    // External storage root plus VG.NomeFolderImp; the trailing slash is added only after the
	    // folder check.
	    NomePercorso = sd + "/" + VG.NomeFolderImp;

	    boolean presente = new File(NomePercorso).exists(); 
	    if (!presente) {
            boolean success = new File(NomePercorso).mkdirs();
	    	if (!success) {
	    		return result; //Problemi creazione cartella
	    	}
	    }
  
	    NomePercorso = NomePercorso + "/";
	    File file = new File(NomePercorso, VG.NomeFileSis);
	    
	    //Verifico se è la prima volta che la creo
		if(file.exists() == false){
			// inizializzo struttura di base Sistema e la scrivo su file
			tappa_cod_1=CaricaDati_StrutturaAFile_Sis_Def();			// inizializzo struttura di base
			if(tappa_cod_1 !=0){
				return tappa_cod_1;
			}
			// La configurazione di base tiene la password appena codificata, con cui si cripta il file
			VG.Dati_Configurazione_0.setPassword(password);
			//Salvo la lista base su file					
			tappa_cod_1=CaricaDati_StrutturaAFile_Sis();			// carico la struttura in lista
			if(tappa_cod_1 !=0){
				return tappa_cod_1;
			}			
			try {
				tappa_cod_1 = EseguiCript_Scrittura_Sis(Modal);
				if(tappa_cod_1!=0){
					return tappa_cod_1;								//Problemi scrittura file
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 6;
			}		
		}
				
		
		// After a successful first-time write the file now exists, so the new configuration is
		// read straight back through the same decryption path; the final return 2 is reached only
		// if the file is still absent.
		if(file.exists() == true){
			try {
				tappa_cod_1 = EseguiDecript_Lettura_Sis(Modal);
				if(tappa_cod_1 !=0){
					return tappa_cod_1;								//Problemi lettura file
			    }	
			} catch (IOException e) {
				e.printStackTrace();
				return 10;	
			}	
			return 0;
		}

	    return result;
}

	//------------------------------------------------------
	// Inizializzo la struttura principale 
	// con i dati di base
	//------------------------------------------------------
	  
	public int CaricaDati_StrutturaAFile_Sis_Def(){
		// Replaces the global configuration with a fresh Dati_Configurazione(0); returns 38 if
		// that constructor throws.
		int result = 0;
		try{
			// Valori di default
			VG.Dati_Configurazione_0 = new Dati_Configurazione(0);
		}
		catch(Exception e){
			result = 38;
		}
		return result;
		
	}

	//------------------------------------------------------
	// Carico la struttura in lista struttura
	//------------------------------------------------------
	public int CaricaDati_StrutturaAFile_Sis(){
		// Rebuilds list_Sis so it holds exactly the current global configuration at index 0, the
		// layout EseguiCript_Scrittura_Sis writes and CaricaDati_FileAStruttura_Sis expects.
		int result = 39;
		try{
			list_Sis.clear(); // Cancella la lista esistente
			list_Sis.add(VG.Dati_Configurazione_0);	
			result = 0;
		}
		catch(Exception e){
		}
		return result;	
	}

	//------------------------------------------------------	
	// Carico il contenuto struttura dal file originale
	//------------------------------------------------------
	public int CaricaDati_FileAStruttura_Sis(){
		
		// Copies index 0 of list_Sis back into the global configuration; an empty list or an
		// element of another type leaves the global unchanged and returns 40.
		int result = 40;
		try{
			VG.Dati_Configurazione_0 = (Dati_Configurazione) list_Sis.get(0);
			result = 0;
		}
		catch(Exception e){
		}
		return result;		

	}	
	
	//------------------------------------------------
	// File di configurazione base
    //------------------------------------------------
    public int EseguiCript_Scrittura_Sis(int ModCrip) throws IOException {
    	
    	// Serializes list_Sis in memory, encrypts it (mode 0 static key, mode 1 password-derived)
    	// and overwrites the system file. Returns 14 when encryption fails, 20 from SalvaFile_Imp
    	// on write errors and 13 on serialization errors.
    	int rit_err = 13;
		int result;
		String St_Criptata;
        
		try {       
			//---------------------------------------
			//	Codifica dati 
			//---------------------------------------
			byte[] Dati;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream Out = new ObjectOutputStream(bos);
			Out.writeObject(list_Sis);	
			Out.close();
			Dati = bos.toByteArray();		
 
		   	St_Criptata = "";		

			if(ModCrip == 0){
                // modalità standard       
				St_Criptata = encrypt(Dati, Iv_def, Key_def);					
		   	}	
		
			if(ModCrip == 1){
			    //------------------------------
				//Codifica password
			    //------------------------------				
				Iv_per=GeneraIv(VG.Dati_Configurazione_0.getPassword());
				Key_per=GeneraChiave(VG.Dati_Configurazione_0.getPassword());
				St_Criptata = encrypt(Dati, Iv_per, Key_per);			
		   	}	
			
			if(St_Criptata == "err"){
				return 14;	
			}
			else{
					//---------------------------------------
					// Salvataggio file 
					//---------------------------------------
					result = SalvaFile_Imp(St_Criptata, NomePercorso, VG.NomeFileSis);
				}
		}catch(Exception e) 
		{
			result = rit_err;
		}        
		
		return result;	
    }
    
	//------------------------------------------------
	// File di configurazione base
    //------------------------------------------------
    public int EseguiDecript_Lettura_Sis(int ModCrip) throws IOException {
    	
    	// Reads the system file, decrypts it and replaces list_Sis with the deserialized list,
    	// leaving list_Sis untouched on any failure. Returns 21 if the file can't be read and 18
    	// if decryption fails or the mode is neither 0 nor 1, since Dati2 then stays null. Returns
    	// 16 on stream errors, including a rejected class, and 17 on others, such as a failed
    	// cast. CaricaDati_FileAStruttura_Sis then copies the result into VG.
    	int rit_err = 18;
		int result;
		byte[] Dati2 = null;
		String Letta = null;
		
		//---------------------------------------
		// Lettura file 
		//---------------------------------------
	    try {
		    Letta = LeggiFile(NomePercorso, VG.NomeFileSis, 0);
	    }  
		catch(Exception e) 
		{
			return 21;
		}

		if(Letta == "err"){
			return 21;											
		}
		else{

			//----------------------------------------
			//---- Decodifica dati se presenti -------
			//----------------------------------------
			try {			
			    if(ModCrip == 0){
                     // modalità standard
			    	Dati2 = Decrypt(Letta, Iv_def, Key_def);
			    }
			    if(ModCrip == 1){
				    //------------------------------
					//Codifica password
				    //------------------------------				
					Iv_per=GeneraIv(VG.Dati_Configurazione_0.getPassword());
					Key_per=GeneraChiave(VG.Dati_Configurazione_0.getPassword());
					Dati2 = Decrypt(Letta, Iv_per, Key_per);			
			    }

				//------------------------------------------------------------
				// Trasferisco le informazioni del contenuto nella struttura
				//------------------------------------------------------------
				if((Dati2[0] == 127) && (Dati2[1] == 0) && (Dati2[2] == 127) && (Dati2[3] == 0)){
					return rit_err;	
				}
				else {
				    result = 0;	
				}
			}
			catch (Exception e){
				return rit_err;				
			}

			ObjectInputStream in;
			 try {
				ByteArrayInputStream bin;
				bin = new ByteArrayInputStream(Dati2);		//ritorna data decriptata
				in = new LetturaOggetti(bin);
			} catch (IOException e) {
			   return 16;
	         } catch (Exception e) {
	   		    return 17;
	         }
			
			try {
				list_Sis = (ArrayList<Serializable>) in.readObject();				
				in.close();						
				result = 0;
			} 
			catch (IOException e) {
				result = 16;																// ERR conversione dati
				in.close();
			} catch (Exception e) {
				result = 17;																//  ERR lettura file
				in.close();
			} // restituisce la lista con gli oggetti concatenati 
		}	
		
		return result;
	
    }

	
	//----------------------------------------------
	// Inizializzo la struttura impianto
	// con i dati di base
	//----------------------------------------------
	public int CaricaDati_Struttura_Imp_Def(){
		// Replaces the global plant with a default Dati_Impianto(0); 70 if the constructor throws.
		int result = 0;
		try{
			// Valori di default
			VG.Dati_Impianto_0 = new Dati_Impianto(0);
		}
		catch(Exception e){
			result = 70;
		}
		return result;	
	}
	//----------------------------------------------	
    public int AggiungiNewImp_StrutturaAFile(){
		int result = 71;
		try{
			list_Imp.add(VG.Dati_Impianto_0);	
			result = 0;
		}
		catch(Exception e){
		}
		return result;	
	}	
   //----------------------------------------------	
    
    public int ModificaImp_StrutturaAFile(int Indice){
		// Replaces the entry at Indice with the global plant; an index outside 0..size-1 throws
		// and returns 72. Changes stay in memory until EseguiCript_Scrittura_Imp runs.
		int result = 72;
		try{
			// Modifico il contenuto alla posizione indicata
		    list_Imp.set(Indice, VG.Dati_Impianto_0);		
			result = 0;
		}
		catch(Exception e){			//problemi messa nella lista della struttura in file
		}
		return result;	
	}
    //----------------------------------------------	
    
    public int EliminaImp_StrutturaAFile(int Indice){
		// Removes the entry at Indice and shifts later entries down by one, so the display arrays
		// no longer line up with list_Imp until the list is read again; 73 for a bad index.
		int result = 73;
		try{
			// Elimino l'elemento indicato dalla lista
			list_Imp.remove(Indice);			
			result = 0;
		}
		catch(Exception e){			//problemi rimozione dalla lista della struttura in file
		}
		return result;	
	}
    
    //----------------------------------------------
    
    public int CaricaDati_FileAStruttura_Imp(int Indice){
		
		// Makes the entry at Indice the global plant; 74 for a bad index or a non-Dati_Impianto
		// element.
		int result = 74;
		try{
			VG.Dati_Impianto_0 = (Dati_Impianto) list_Imp.get(Indice);
			result = 0;
		}
		catch(Exception e){
		}
		return result;		

	}	
	
    //----------------------------------------------
    // Salvo gli impianti caricati in lista su file
    //----------------------------------------------
    public int EseguiCript_Scrittura_Imp(int ModCrip) throws IOException {
    	
    	// Same steps as EseguiCript_Scrittura_Sis applied to list_Imp and VG.NomeFileImp, with the
    	// same codes 13, 14 and 20. For mode 1, VG.Dati_Configurazione_0 must already hold the
    	// password, as ControllaCartellaFile sets it.
    	int rit_err = 13;
		int result;
		String St_Criptata;
        
	try {
			//---------------------------------------
			//	Codifica dati 
			//---------------------------------------
			byte[] Dati;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream Out = new ObjectOutputStream(bos);
			Out.writeObject(list_Imp);	
			Out.close();
			Dati = bos.toByteArray();		
 
		   	St_Criptata = "";		

			if(ModCrip == 0){
                // modalità standard        
				St_Criptata = encrypt(Dati, Iv_def, Key_def);				
		   	}	
		
			if(ModCrip == 1){
			    //------------------------------
				//Codifica password
			    //------------------------------				
				Iv_per=GeneraIv(VG.Dati_Configurazione_0.getPassword());
				Key_per=GeneraChiave(VG.Dati_Configurazione_0.getPassword());
				St_Criptata = encrypt(Dati, Iv_per, Key_per);				
		   	}	
			
			if(St_Criptata == "err"){
				return 14;	
			}
			else{
					//---------------------------------------
					// Salvataggio file 
					//---------------------------------------
					result = SalvaFile_Imp(St_Criptata, NomePercorso, VG.NomeFileImp);
			} 
		
	}catch(Exception e) 
		{
			result = rit_err;
		}
		
		return result;	
    }
  
	//------------------------------------------------
	// Lista impianti
    //------------------------------------------------
    
    public int EseguiDecript_Lettura_Imp(int ModCrip, int PasswordIndicata[], int Tipo_Li) throws IOException {
    	
    	// Resets the display arrays, the count and list_Imp before reading, so a read that fails
    	// before deserializing leaves no plants. Modes 0 and 3 use the static key, mode 1 the
    	// configuration password and mode 2 the caller's PasswordIndicata (same 8-value form as
    	// CodificaPassword). Any other mode leaves Dati2 null and returns 18. Returns 22 when the
    	// plant file doesn't exist, 21 when it can't be read, and 16 or 17 as in the system read.
    	ST_ListaDisplay_None = new String[0];			//Ogni volta che faccio la lettura pulisco le liste di supporto
    	ST_ListaDisplay_Ip = new String[0];
        ST_ListaDisplay_Rn = new String[0];
        NumImpPresenti = 0;
        
	    int rit_err = 18;
		int result;
		byte[] Dati2 = null;
		String Letta = null;
		
		list_Imp.clear(); // Cancella la lista degli impianti esistenti
								
		//---------------------------------------
		// Lettura file dati impianti registrati
		//---------------------------------------
		    try {
		    		Letta = LeggiFile(NomePercorso, VG.NomeFileImp, 1);
			} catch (Exception e) {			
				return 21;
	        }
		    
		    if(Letta == "err"){
		    	return 21;												//Problemi con il file
		    }
		    //------------------------------
		    else if(Letta == "npf"){				//Errore se non c'è nessun impianto registrato
		    	return 22;
		    	
		    }
		    else{
			//----------------------------------------
		    //---- Decodifica dati se presenti -------
			//----------------------------------------
			try {			
			    if(ModCrip == 0){
			    	// Tipo di password memorizzata standard
			    	Dati2 = Decrypt(Letta, Iv_def, Key_def);
			    }
			    else if(ModCrip == 1){
				    //------------------------------
					//Codifica Keys con password utente
				    //------------------------------				
					Iv_per=GeneraIv(VG.Dati_Configurazione_0.getPassword());
					Key_per=GeneraChiave(VG.Dati_Configurazione_0.getPassword());
					Dati2 = Decrypt(Letta, Iv_per, Key_per);			
			    }
			    else if(ModCrip == 2){
			        //------------------------------
					//Codifica Keys con password indicata
				    //------------------------------				
					Iv_per=GeneraIv(PasswordIndicata);
					Key_per=GeneraChiave(PasswordIndicata);
					Dati2 = Decrypt(Letta, Iv_per, Key_per);			
			    }
			    else if(ModCrip == 3){
                     // modalità standard
			    	Dati2 = Decrypt(Letta, Iv_def, Key_def);
			    }

				//------------------------------------------------------------
				// Trasferisco le informazioni del contenuto nella struttura
				//------------------------------------------------------------
				if((Dati2[0] == 127) && (Dati2[1] == 0) && (Dati2[2] == 127) && (Dati2[3] == 0)){
					return rit_err;	
				}
				else {
				    result = 0;	
				}
			}
			catch (Exception e){
				return rit_err;				
			}
			
			ObjectInputStream in;
			 try {
				ByteArrayInputStream bin;
				bin = new ByteArrayInputStream(Dati2);		//ritorna data decriptata
				in = new LetturaOggetti(bin);
			} catch (IOException e) {
			   return 16;
	         } catch (Exception e) {
	   		    return 17;
	         }
			
			try {
				list_Imp = (ArrayList<Serializable>) in.readObject();
				// The count limits only the display arrays; list_Imp keeps every entry read.
				// Example: 3 plants with Tipo_Li 10 gives NumImpPresenti 1 and one display row,
				// while list_Imp.size() stays 3.
				NumImpPresenti = list_Imp.size();
				switch(Tipo_Li){
				    case 0:
				    case 10:
				    case 14:
				    case 20:// Considero al massimo un solo impianto registrato
				    	if(NumImpPresenti > 1)
				    		NumImpPresenti =1;
				    	break;
				    default:
				    	break;	
			    }
				ST_ListaDisplay_None = new String[NumImpPresenti];
				ST_ListaDisplay_Ip = new String[NumImpPresenti];
				ST_ListaDisplay_Rn = new String[NumImpPresenti];
			    Dati_Impianto Dati_Impianto_App = new Dati_Impianto(0);
				
			   // Builds row i from list_Imp.get(i); a null description, address, port or code
			   // throws and returns 17 with the arrays partly filled.
			   for(int i = 0; i < NumImpPresenti; i++){	
	             	Dati_Impianto_App = (Dati_Impianto) list_Imp.get(i);	        		
	        		ST_ListaDisplay_None[i] = Dati_Impianto_App.getDescrizione().toString();
	        		ST_ListaDisplay_Ip[i] = Dati_Impianto_App.getInd_Tcp_Server().toString()+ ":" + Dati_Impianto_App.getPorta_Tcp().toString();
	        		ST_ListaDisplay_Rn[i] = Dati_Impianto_App.getCodiceRiconoscimento().toString();
			   }
				in.close();						
				result = 0;
			} 
			catch (IOException e) {
				result = 16;	// ERR conversione dati in  struttura serializzata
				in.close();
			} catch (Exception e) {
				result = 17;	//  ERR lettura file in struttura
				in.close();
			} // restituisce la lista con gli oggetti concatenati 
		} 	

		return result;
	
    }    

//---------------------------------
//---------------------------------
//---------------------------------
// Funzioni di supporto
//---------------------------------
//---------------------------------
//---------------------------------

  //-----------------------------
  // Encrypt
  //-----------------------------
  public String encrypt(byte[] Dati, byte[] iv, byte[] chiave)
           throws Exception
    {
       // AES in CBC mode with PKCS5 padding pads the input to the next multiple of 16 bytes (100
       // bytes become 112, 112 become 128), then the result is Base64-encoded with Android's
       // DEFAULT flags. Any failure, including a null or wrong-length key or IV, yields the string
       // "err".
       String result = "err";
       try {   // encode
         
         Cipher cipher =  Cipher.getInstance("AES/CBC/PKCS5Padding");
    	 SecretKeySpec key = new SecretKeySpec(chiave, "AES");
    	 IvParameterSpec ivSpec = new IvParameterSpec(iv);
    	 cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
	     byte[] results = cipher.doFinal(Dati);
	     result = Base64.encodeToString(results, Base64.DEFAULT); 
	    }       
       catch (Exception e){
	      result = "err";
	   }
	   return result;
    } 
  
     //-----------------------------------------------------
	//  Funzioni per salva e crea file nella memoria Apps
    //-----------------------------------------------------
	public int SalvaFile_Imp(String Data, String Percorso, String FileName){
		// Overwrites Percorso/FileName with Data, since append is false, creating the file if
		// needed; serves both the system and plant files. Returns 20 on an I/O error, else 0.
		int ris = 0;		
		File file = new File(Percorso, FileName);

		
		try {	
			FileWriter fw = new FileWriter(file, false);
			BufferedWriter bw = new BufferedWriter(fw);
            bw.write(Data);		
			bw.close();
			fw.close();			
		} catch (IOException e) {
			e.printStackTrace();
			ris = 20;
		}
		return ris;		
	}

	
  //-----------------------------------
  // Decrypt
  //-----------------------------------
  public byte[] Decrypt(String Dati, byte[] iv, byte[] chiave)
           throws Exception
    {
	   // Reverses encrypt: Base64-decodes Dati and decrypts with the given key and IV. Any failure
	   // (bad Base64, wrong key length, padding error) returns the marker 127,0,127,0 that the
	   // readers test for, instead of an exception.
	   byte [] results = null;
	   byte [] resultsErr = new byte [4];
       resultsErr[0] = 127; 
	   resultsErr[1] = 0; 
       resultsErr[2] = 127; 
	   resultsErr[3] = 0; 	   
       try {   // decode
       
         Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    	 SecretKeySpec key = new SecretKeySpec(chiave, "AES");
    	 IvParameterSpec ivSpec = new IvParameterSpec(iv);
    	 
    	 cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
    	 results = cipher.doFinal(Base64.decode(Dati, Base64.DEFAULT));
	    }
	   catch (Exception e){
		      results = resultsErr;
	   }       
	   return results;
    }  
  
    
	//-----------------------------
	//  Funzioni per leggere
	//-----------------------------
    public String LeggiFile(String Percorso, String FileName, int Modal) throws IOException {
    
 	// Returns the whole file as text, read in 2000-char chunks with the platform default charset,
 	// which suits Base64 text. With Modal 1 a missing file yields "npf"; otherwise a missing or
 	// unreadable file yields "err".
 	InputStream is = null;
	 InputStreamReader isr = null;
	 StringBuffer sb;
		
		try {
			sb = new StringBuffer();
			 char[] buf = new char[2000];			 
		     File file = new File(Percorso, FileName);
		     if(Modal == 1){
			    boolean presente = file.exists();
			    if(!presente){
			       return "npf";
			    }
		     }
			 is = new FileInputStream(file);
			 isr = new InputStreamReader(is);
			 
			 while (true) {
			        int len = isr.read(buf);
			        if (len <= 0)
			            break;

			        sb.append(buf, 0, len);
			    }

			 isr.close();
			 return sb.toString();
		} catch (Exception e) 
        {
			if (isr != null){
				isr.close();
			}
			return "err";
        }

					
	}
		
    //-----------------------------
    // Funzioni di supporto
    //-----------------------------

	
	private String creaDir(String Dato){
		
		// Creates Dato with any missing parent folders and returns a status message; nothing is
		// thrown on failure.
		String Messaggio;
		File destinazione;
		String pathDestinazione = Dato;
		boolean presente = new File(pathDestinazione).exists(); 
	    if (!presente) {
		    destinazione = new File(pathDestinazione);
		    boolean success = destinazione.mkdirs();
		    if (success) {
		    	Messaggio = "Ho creato: " + pathDestinazione;
		    }
		    else{
		    	Messaggio = "Impossibile creare: " + pathDestinazione;
		    } 
	    }
	    else{
	    	Messaggio = "Cartella già presente";  
	    } 
		return  Messaggio;		
	}    

	
	/**
	 * File.delete removes only a file or an empty folder, so a folder with contents is reported as
	 * not deleted on standard output.
	 */
	private static void DelDir(String dir) {

		 File folderToDelete = new File(dir);

		    // Cancello la cartella
	    	boolean success = folderToDelete.delete();
	    	if (success) {
	    		System.out.println("Ho cancellato la cartella: " + dir);
	    	}
	    	else{
	    		System.out.println("Impossibile cancellare la cartella: " + dir); 
	    	} 
	
	}
	
    /**
     * Deletes depth-first, each child recursively and then dir itself; it stops and returns false
     * at the first entry that can't be deleted, leaving entries removed before that point gone.
     */
    private static boolean DelDir2(File dir) {
        if (dir.isDirectory()) {
            String[] contenuto = dir.list();
            for (int i = 0; i < contenuto.length; i++) {
                boolean success = DelDir2(new File(dir, contenuto[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // La cartella è vuota cancellala
        return dir.delete();
    }
    // ----------------------------------------------
    // Generazione vettore di inizializzazione dalla password
    // ----------------------------------------------
    private byte[]  GeneraIv(int Dato[]){
    	// Builds a 16-byte IV from the 8 encoded password values. For each, k3 is the first index
    	// 0..255 whose Converti_File value matches, and slot i gets 255 - k3; a value with no
    	// match leaves slot i at 0. Slots 8-15 hold check values from the helpers below and the
    	// code version.
    	int[] ArrPos = new int[16];
    	byte[] ArrPos_byte = new byte[16];
    	int value, value1;
    	
    	for(int i = 0; i < 8; i++){
    		//Ottengo la posizione dalla tavola
	    	for (int k3=0; k3< 256; k3++){
	    		value = Tavole.Converti_File(k3);
	    		if(value == Dato[i]){
	    			// Example: a match at k3 = 10 stores 245.
	    			value1 = 255 - k3;
	    			ArrPos[i] = value1;
	    			//Forzatura uscita
	    			k3 = 300;
	    		}
	    	}
    	}
    	
    	// calcolo codice lrc in posizione 8
    	ArrPos = CalcolaLrc_8(ArrPos);
    	
    	// Inserisco il numero versione codice estesa
    	ArrPos[9] = VersioneCodice;
    	
    	// Calcolo la somma nelle posizioni 10, 11, 12
    	ArrPos = Somma(ArrPos);
    	
		 	// Slots 13 and 14 re-map two earlier slots through Converti_File; slot 15 must be
		 	// computed last because its LRC covers slots 0-14.
		 	ArrPos[13] = Tavole.Converti_File(ArrPos[4]);
	    	ArrPos[14] = Tavole.Converti_File(ArrPos[10]);
			// Calcolo finale lrc in posizione 15
	    	ArrPos = CalcolaLrc_15(ArrPos);	
    	
    	// The cast keeps only the low 8 bits of each int, e.g. 300 becomes 44.
    	for (int i1=0; i1<ArrPos.length; i1++){
    		ArrPos_byte[i1] = (byte) ArrPos[i1];
    	}
        return ArrPos_byte;
    }

    	// ----------------------------------------------
        // Generazione chiave dalla password
        // ---------------------------------------------
        private byte[]  GeneraChiave(int Dato[]){
        	// Same layout as GeneraIv, but slot 7 - i gets k3 itself, so the password order is
        	// reversed and not complemented: a match at k3 = 10 for the first value stores 10 in
        	// slot 7. Slots 13 and 14 come from slots 2 and 11 instead of 4 and 10, so key and IV
        	// differ for the same password.
        	int[] ArrPos = new int[16];
        	byte[] ArrPos_byte = new byte[16];
        	int value, value1;
        	
        	for(int i = 0; i < 8; i++){
        		//Ottengo la posizione dalla tavola
        		for (int k3=0; k3< 256; k3++){
		    		value = Tavole.Converti_File(k3);
		    		if(value == Dato[i]){
		    			value1 = 7 - i;
		    			ArrPos[value1] = k3;
		    			//Forzatura uscita
		    			k3 = 300;
		    		}
		    	}
        	}
        	    		    	
        	
        	// calcolo codice lrc in posizione 8
        	ArrPos = CalcolaLrc_8(ArrPos);
        
        	// Inserisco il numero versione codice estesa
        	ArrPos[9] = VersioneCodice;
        	
	    
        	// Calcolo la somma nelle posizioni 10, 11, 12
        	ArrPos = Somma(ArrPos);

		 	ArrPos[13] = Tavole.Converti_File(ArrPos[2]);
	    	ArrPos[14] = Tavole.Converti_File(ArrPos[11]);
			// Calcolo finale lrc in posizione 15
	    	ArrPos = CalcolaLrc_15(ArrPos);	
	    	
	    	for (int i1=0; i1<ArrPos.length; i1++){
	    		ArrPos_byte[i1] = (byte) ArrPos[i1];
	    	}
	    	
            return ArrPos_byte;
        }
    
   //----------------------------------------------
   //  Calcola LRC cumulativo dei primi 8 valori in posizione 8
   //---------------------------------------------
    private int []  CalcolaLrc_8(int Dato[]){
    
		// Each pass XORs slots 0..count-1, so slot i is XORed 8 - i times and only slots with an
		// odd count survive, giving Dato[1]^Dato[3]^Dato[5]^Dato[7]. Example: 1,2,3,4,5,6,7,8
		// gives 2^4^6^8 = 8. The array is changed in place and returned.
		int LRC=0;
		for( int count=1; count <=8; count++)
		{
		    for(int i=0; i < count; i++)
		    	LRC ^= Dato[i];
		}
		Dato[8] = LRC; 
		return Dato;
    }
    
    //------------------------------------------------
    // Calcola LRC cumulativo dei primi 15 valori in posizione 15
    //------------------------------------------------
    private int[] CalcolaLrc_15(int Dato[])
    
    {
		// Slot i is XORed 15 - i times, so the result is the XOR of the even slots 0, 2, ..., 14
		// while odd slots cancel out. It writes slot 15 in place, so it must run after slots 0-14
		// are final.
		int LRC=0;
        for( int count=1; count <=15;count++)
		{
		    for(int i=0;i< count;i++)
		    	LRC = LRC ^ Dato[i];
		}
		Dato[15] = LRC; 
    	return Dato;
    }
 
    /**
     * Sums Dato[i] XOR i over slots 0-9 and spreads the total over three slots: low byte in 10,
     * second byte in 11, the total divided by 65536 in 12. Example: a total of 1000 gives 232, 3
     * and 0. With slot values under 256 the total stays below 2560, so slot 12 is 0 for the
     * callers here.
     */
    private int[] Somma(int Dato[]){
        int  App_Cod, Cod_1, Cod_2, Cod_3;

        App_Cod = 0;
		for(int i=0; i < 10; i++)
		{
			App_Cod += Dato[i] ^ i;
		}		    		    
	    Cod_1 = App_Cod / 65536;
	   	Cod_2 = App_Cod % 65536;
		Cod_3 = Cod_2 % 256;
		Cod_2 = Cod_2 / 256;

		Dato[10] = Cod_3;
        Dato[11] = Cod_2;        
        Dato[12] = Cod_1;
    	return Dato;	    
    }    
    
    
}
