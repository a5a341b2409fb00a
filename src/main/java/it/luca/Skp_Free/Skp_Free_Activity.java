/*
 * Fills the global VG settings for the free edition each time the activity is created, then acts
 * as a dispatcher driven by VG.StatoGen_Applicazione. At first creation the state is 0, so
 * onCreate launches data entry. Each later resume reads the state left in VG: 3 opens
 * Lib_KVD_Activity, 2 reopens data entry, 1 does nothing, and any other value resets the session
 * and finishes.
 */
package it.luca.Skp_Free;

import Base.Dati_Configurazione;
import Base.Dati_Impianto;
import Base.VG;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Skp_Free_Activity extends Activity {
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

		  // The version fields are set before the display arrays below, because those arrays embed
		  // them as character codes.
		  VG.VersionCode	= 1;			//Version Code
		  VG.Release		= 5;			//Release
		  VG.VersModifica = 1;			//Correzione
		  VG.VersionName = " ";			//Version Name
		  
		  VG.NomeFileSis			=	"DefSis-Free.dat";				//Nome File Definizione di Sistema
		  VG.NomeFileImp			=	"DefImp-Free.dat";				//Nome File Impianto Predefinito
		  VG.NomeFolderImp			=	"Keypad-Free";				//Nome cartella Base dati Tabelle Impianti

		  VG.NomeProgramma = getString(R.string.NomeProgrammaFree);
		  VG.NomeProgrammaVersRelease = getString(R.string.NomeProgramma_bisFree,
				  VG.VersionCode, VG.Release);

		  VG.Icona_LogoNomeProgramma		=	getResources().getDrawable(R.drawable.icona_nome_programma);
		  VG.Icona_LogoPersonalizzazione_sito = getResources().getDrawable(R.drawable.logosecurforce);

		  VG.SetDisplay_L1_NomePersonalizzazione	=	new int[] {32,32,32,32,32,90,101,110,116,97,32,32,32,32,32,32};
		  
		  // Both layouts fill the same 16 entries: a nonzero VersModifica shows three version
		  // parts, otherwise two parts are padded with spaces.
		  if(VG.VersModifica > 0)	{
			  // Adding 48 turns a single digit into its ASCII character code, so VersionCode 1
			  // gives 49, the code for '1'. This holds only for values 0 to 9.
			  VG.SetDisplay_L2_NomePersonalizzazione	=	new int[] {32,75,101,121,112,97,100,32,32,86,48+VG.VersionCode,46,48+VG.Release,46,48+VG.VersModifica,32}; //Keypad			   
		  } else	{
			  VG.SetDisplay_L2_NomePersonalizzazione	=	new int[] {32,32,75,101,121,112,97,100,32,32,86,48+VG.VersionCode,46,48+VG.Release,32,32}; //Keypad
		  }
		  
		  // Setting state 1 here makes the onResume that follows creation skip its launch, so data
		  // entry starts once.
		  if(VG.StatoGen_Applicazione == 0)	{ //Primo richiamo Activity...
			  VG.StatoGen_Applicazione = 1;
			  Intent intent = new Intent(this,it.luca.Lib_DataEntry.Lib_DataEntry_Activity.class);
			  startActivity(intent);
		  }
	}
		@Override
		protected void onRestart() {
			   super.onRestart();
		}

		@Override
		protected void onStart() {
			  super.onStart();
		     }
		

		@Override
		protected void onResume() {
			  super.onResume();

			  if(VG.StatoGen_Applicazione == 3)	{
				  Intent intent = new Intent(this,it.luca.Lib_KVD.Lib_KVD_Activity.class);
				  startActivity(intent);
			  } else if(VG.StatoGen_Applicazione == 2)	{
				  Intent intent = new Intent(this,it.luca.Lib_DataEntry.Lib_DataEntry_Activity.class);
				  startActivity(intent);
			  } else if(VG.StatoGen_Applicazione == 1)	{
				 //Attivazione richiamata in onCreate Activity...
			  } else if(VG.StatoGen_Applicazione == 9)	{
				  // Puts the state back to 0 and clears the data-entry first-open flag, the
				  // password attempt count and the password mode. It also rebuilds both data
				  // objects with 0, so a later creation takes onCreate's first-run path again.
				  VG.StatoGen_Applicazione = 0;
				  VG.PrimaApertura_DE = 0; //Prima apertura activity Lib_DataEntry...
				  VG.TentativiInsPassword = 0;
				  VG.ModalPassword = 0;
				  VG.Dati_Impianto_0 = new Dati_Impianto(0);
				  VG.Dati_Configurazione_0 = new Dati_Configurazione(0);
				  Skp_Free_Activity.this.finish();
			  } else {
				  // Any unlisted state gets the same reset and finish as state 9.
				  VG.StatoGen_Applicazione = 0;
				  VG.PrimaApertura_DE = 0; //Prima apertura activity Lib_DataEntry...
				  VG.TentativiInsPassword = 0;
				  VG.ModalPassword = 0;
				  VG.Dati_Impianto_0 = new Dati_Impianto(0);
				  VG.Dati_Configurazione_0 = new Dati_Configurazione(0);
				  Skp_Free_Activity.this.finish();
			  }		  
		}
		

		@Override
		protected void onPause() {
			   super.onPause();
		}

		@Override
		protected void onStop() {
			  super.onStop();
		}

		@Override
		protected void onDestroy() {
			    super.onDestroy();
		}
}
