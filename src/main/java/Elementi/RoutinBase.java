/*
 * Helper routines that build and parse framed messages, held as int arrays with one value per
 * byte. Outgoing data can get security code bytes, then gets an XOR check byte, optional table
 * mapping from index 2, escaping of values 1 to 3 and SOT/EOT framing; incoming data goes through
 * the reverse steps. PrimoControlloDatiIn cuts the first complete frame out of a received string
 * into the shared VG.VettDatiArrivo and returns the text after it. The Cript methods change the
 * passed array in place, while the others build new arrays.
 */
package Elementi;

import Base.Tavole;
import Base.VG;

public class RoutinBase {
    public RoutinBase(){
    }
    /**
     * Appends the XOR of all values as a check byte to a new array one longer than the input, e.g.
     * {0x01,0x57} gives {0x01,0x57,0x56}.
     */
    public int[] Calcola_Lrc_Tx(int[] Dato){
        int LRC=0,i;
        int[] App=new int[Dato.length+1];
        //Calcolo LRC del messaggio
        for (i=0;i<Dato.length;i++){
           LRC ^= Dato[i]; 
        }
        System.arraycopy(Dato, 0, App, 0, Dato.length);
        App[Dato.length]= LRC;
        return App;
    }
//----------------------------------------------------
    public int[] ConvertiCodSicurezza(int[] Dato,String codice){
        int[] App=new int[Dato.length+3];
        int Cod_1,Cod_2,Cod_3,App_Cod;
        App_Cod = Integer.parseInt(codice);
        Cod_1 = App_Cod / 65536;
        Cod_2 = App_Cod % 65536;
        Cod_3 = Cod_2 % 256;
        Cod_2 = Cod_2 / 256;
        System.arraycopy(Dato, 0, App, 0, Dato.length);
        App[Dato.length] = Cod_3;
        App[Dato.length+1] = Cod_2;
        App[Dato.length+2] = Cod_1;
        return App;
    }
//----------------------------------------------------
    public int[] Caratteri_Cript_Tx(char Tipo,int[] Dato) { 
        switch(Tipo) {
            case 'W': for (int k=2;k<Dato.length;k++){
                          Dato[k]=Tavole.Converti_MessKey(Dato[k]);
                      }
                      break;
            case 'M': for (int k=2;k<Dato.length;k++){
                          Dato[k]=Tavole.Converti_MessDati(Dato[k]);
                      }
                      break;
            default:  for (int k=2;k<Dato.length;k++){
                          Dato[k]=Tavole.Converti_MessMonitor(Dato[k]);
                      }    
        }
        return Dato;
    }
//----------------------------------------------------
    public int[] InseriscoCaratteriControllo(int[] Dato){
            int[] App=new int[Dato.length*2];
            int i,Count=-1;
        //Inserisco i caratteri di controllo
            for (i=0;i<Dato.length;i++) {
                switch (Dato[i]){
                    case 1: Count++; App[Count] = 3; Count++; App[Count] = 129; break; //Carattere 01 = 03 81 
                    case 2: Count++; App[Count] = 3; Count++; App[Count] = 130; break; //Carattere 02 = 03 82
                    case 3: Count++; App[Count] = 3; Count++; App[Count] = 131; break; //Carattere 03 = 03 83
                    default:Count++; App[Count] = Dato[i]; 
                }
            }
            int[] Result=new int[Count+1];
            System.arraycopy(App, 0, Result, 0, Count+1);
            return Result;
    }
//----------------------------------------------------
    public int[] Aggiungo_SOT_EOT(int[] Dato){
            int[] App=new int[Dato.length + 2];
            System.arraycopy(Dato, 0, App, 1, Dato.length);
            App[0] = VG.SOT;
            App[Dato.length+1] = VG.EOT;
            return App;
    }
//----------------------------------------------------
    public int[] Conv_VettTx(String dato) { //Conversione messaggio da trasmettere da String in int[] 
        int[] App=new int[dato.length()];
	int i;
	for (i=0;i<dato.length();i++) {
            App[i]=dato.charAt(i);
	}
        return App;
    }
//----------------------------------------------------
    public int Calcola_Lrc_Rx(int[] Dato){
        int LRC,i;
        LRC = 0;
        //Calcolo LRC del messaggio
        for (i=0;i<Dato.length-1;i++){
           LRC ^= Dato[i];
        }
        return LRC;
    }
//-----------------------------------------------------
    public int[] EliminoCaratteriControllo(int[] Dato){
            int LenTot=Dato.length-1;
            int[] App=new int[Dato.length];
            int i,Count=-1;
        //Elimino i caratteri di controllo
            for (i=1;i<LenTot;i++) {
                switch (Dato[i]){
                    case 3:  if (LenTot>=i+1) {
                                 switch (Dato[i+1]){
                                     case 129: Count++; App[Count] = 1; i++; break; //Carattere 01 = 03 81
                                     case 130: Count++; App[Count] = 2; i++; break; //Carattere 02 = 03 82
                                     case 131: Count++; App[Count] = 3; i++; break; //Carattere 03 = 03 83
                                     default:  Count++; App[Count] = Dato[i]; i++; break; 
                                 }
                             }
                             else{
                                 Count++; App[Count] = Dato[i];
                             }
                             break;
                    default: Count++; App[Count] = Dato[i];
                }
            }
            int[] Result=new int[Count+1];
            System.arraycopy(App, 0, Result, 0, Count+1);
            return Result;
    }
//-----------------------------------------------------
    public int[] Caratteri_Cript_Rx(char Tipo,int[] Dato) { 
        switch(Tipo) {
            case 'W': for (int k=2;k<Dato.length;k++){
                          Dato[k]=Tavole.Converti_MessKey(Dato[k]);
                      }
                      break;
            case 'M': for (int k=2;k<Dato.length;k++){
                          Dato[k]=Tavole.Converti_MessDati(Dato[k]);
                      }
                      break;
            default:  for (int k=2;k<Dato.length;k++){
                          Dato[k]=Tavole.Converti_MessMonitor(Dato[k]);
                      }    
        }
        return Dato;
    }
 //-----------------------------------------------------
     public String PrimoControlloDatiIn(String Dato){
            int[] DatoIn=new int[Dato.length()];
            int[] DatiOut;
            String DatiResidui="";
            int NewLen;
            int PosStart=-1,PosStart_Appoggio=-1,PosEnd=-1,i;
        //Decodifico il dato
            for (i=0;i<Dato.length();i++)  {
        	DatoIn[i] = Dato.charAt(i);
            }
            VG.VettDatiArrivo=null;
        //Cerco punti di inizio e fine
            for (i=0;i<DatoIn.length;i++) {
                if (PosStart==-1){
                    if (DatoIn[i]==VG.SOT){
                        PosStart=i;
                    }
                }
                else{
                    if (PosEnd==-1){
                        if (DatoIn[i]==VG.SOT){
                            PosStart=i;
                        }
                    }

                }
                if ((PosEnd==-1) && (PosStart!=-1) && (i>PosStart)){ 
                    if (DatoIn[i]==VG.EOT){PosEnd=i;};
                }
                if ((PosStart!=-1) && (PosEnd!=-1) && (PosStart_Appoggio==-1) && (i>PosEnd)){
                        if ((PosStart_Appoggio==-1) && (DatoIn[i]==VG.SOT)){
                            PosStart_Appoggio=i; break;
                        }
                }
            }
        //Se ho trovato punti di inizio/fine, ritaglio la stringa
            if ((PosStart!=-1) && (PosEnd!=-1)){
                NewLen=PosEnd-PosStart+1;
                VG.VettDatiArrivo=new int[NewLen];
                System.arraycopy(DatoIn, PosStart, VG.VettDatiArrivo, 0, NewLen);
            }
            else{
        	NewLen=DatoIn.length;
                VG.VettDatiArrivo=new int[NewLen];
                System.arraycopy(DatoIn, 0, VG.VettDatiArrivo, 0, NewLen);
            }
        //Se sono rimasti dati, li metto da parte
            if ((NewLen<DatoIn.length) && (PosStart_Appoggio!=-1) && (PosStart_Appoggio>PosEnd)){
                DatiOut=new int[DatoIn.length-PosStart_Appoggio];
                System.arraycopy(DatoIn, PosStart_Appoggio, DatiOut, 0, DatoIn.length-PosStart_Appoggio);
                DatiResidui=Dato.substring(PosStart_Appoggio);
            }
            return DatiResidui;
    }
//-----------------------------------------------------
}
