/*
 * Keeps, in static fields shared by all instances, the key to send and the display, blink, LED and
 * sound data received, and exchanges 'W' messages through RoutinBase. PreparaDatiOut turns the
 * pending key into a framed message. AnalizzaDatiIn checks a received frame and, only when it is
 * valid, unpacks it into those fields. Both read VG settings for the address, the security code
 * flag and the code. AzzeraTutte_Variabile_Vettori puts every field back to its start value.
 */
package Elementi;

import Base.VG;

public class Tastiera{ 
    /**
     * Last built outgoing frame and last decoded incoming message.
     */
    private static int[] VettoreDati_Out,VettoreDati_In;
    public static int Count_Tx=0,Tasto_Premuto=0,RichiestaTxTastiera=100, T_BlinkTesto=0, Tipo_Suono=0, Ripetizione_Suono=0, Count_Suono=0;
    /**
     * Two display lines of 16 values filled with 32, the space code; AnalizzaDatiIn copies into
     * these arrays, so they must keep length 16.
     */
    public static int[] Display1={32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32};
    public static int[] Display2={32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32};
    /**
     * Sizes match the unpacking in AnalizzaDatiIn: 3 blink bytes, 4 system and 8 area LED nibbles,
     * 2 sound bytes.
     */
    public static int[] Lampeggio_D2=new int[3], System_Led=new int[4], Sound=new int[2],
                        Area_Led=new int[8], Old_Display1={32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32},
                        Old_Display2={32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32};
    public static boolean LampeggioTesto=false, TastoFunzione=false;
    private RoutinBase RB=new RoutinBase();
    /**
     * Length the incoming message must have once SOT/EOT and escapes are removed, check byte
     * included.
     */
    private final int Len_Rx=48;
//----------------------------------------------------------------------    
    public Tastiera(){
    }
//----------------------------------------------------------------------    
    public static void AzzeraTutte_Variabile_Vettori(){
        Display1=new int[]{32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32};
        Display2=new int[]{32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32};
        Lampeggio_D2=new int[3];
        System_Led=new int[4]; 
        Area_Led=new int[8];
        Sound=new int[2];
        Old_Display1=new int[]{32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32};
        Old_Display2=new int[]{32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32};
        VettoreDati_Out=null;
        VettoreDati_In=null;
        T_BlinkTesto=0;
        LampeggioTesto=false;
        Count_Tx=0;
        Tasto_Premuto=0;
        RichiestaTxTastiera=100;
        TastoFunzione=false;
        Tipo_Suono=0;
        Ripetizione_Suono=0;
        Count_Suono=0;
    }//fine AzzeraTutte_Variabile_Vettori()
//----------------------------------------------------------------------    
    public int[] PreparaDatiOut(){
            int Canale=0;
            if (TastoFunzione) {
                Tasto_Premuto += 128;
            }
            TastoFunzione=false;
        //Invio il tasto premuto già composto nel valore Tasto_Premuto
            VettoreDati_Out=new int[5];
            VettoreDati_Out[0] = VG.IndirizzoCentrale;//Indirizzo
            VettoreDati_Out[1] = 'W';//Tipo Messaggio
            VettoreDati_Out[2] = 0;  //Configurazione
            VettoreDati_Out[3] = Canale;
            VettoreDati_Out[4] = Tasto_Premuto;

            // Order matters: the security code comes before the check byte so the check covers it;
            // mapping comes after so the check byte is mapped too; escaping follows mapping so
            // mapped values 1 to 3 get escaped; framing is last.
            if (VG.Usa_CodSicurezza_Tastiera){
                VettoreDati_Out=RB.ConvertiCodSicurezza(VettoreDati_Out,VG.CodiceSicurezza);
            }
            VettoreDati_Out=RB.Calcola_Lrc_Tx(VettoreDati_Out);
            if (VG.Usa_CodSicurezza_Tastiera){
                VettoreDati_Out=RB.Caratteri_Cript_Tx('W',VettoreDati_Out);
            }
            VettoreDati_Out=RB.InseriscoCaratteriControllo(VettoreDati_Out);
            VettoreDati_Out=RB.Aggiungo_SOT_EOT(VettoreDati_Out); 
            return(VettoreDati_Out);
    }//fine PreparaDatiOut()
//----------------------------------------------------------------------    
    public int AnalizzaDatiIn(int[] DatiIn) {
        int AppX1,AppX2,esito=1;
        if (DatiIn[0]==VG.SOT) {      
            if (DatiIn[DatiIn.length-1]!=VG.EOT) {
//esito=2 DatiIn non termina con etx!
                esito=2;    
            }//fine contrallo 2 e 3
            else {
                if (DatiIn[1]!=VG.IndirizzoCentrale+128) {
                    esito=3;
                }
//ESITO 3 : Indirizzo non corrispondente--------------------------------
                else {
                    if (DatiIn[2]!=87) {
//ESITO 4 : TIPO MESSAGGIO NON CORRETTO-----------------------------
                        esito=4;
                    }
                    else {
                        // Decoding runs the outgoing steps in reverse: drop markers and escapes,
                        // undo the table mapping, then verify the XOR check byte at the last
                        // position.
                        VettoreDati_In=RB.EliminoCaratteriControllo(DatiIn);
                        if (VG.Usa_CodSicurezza_Tastiera) {
                            VettoreDati_In=RB.Caratteri_Cript_Rx('W',VettoreDati_In);
                        }

                        if (VettoreDati_In[VettoreDati_In.length-1]!=RB.Calcola_Lrc_Rx(VettoreDati_In)) {
//ESITO 5 : ERRORE LRC-----------------------      
                            esito=5;
                        }
//ESITO 10 : DATI OK----------------------------------
                        //Il messaggio è effettivamente composto da 48 caratteri? Se no, esco
                        else if (VettoreDati_In.length!=Len_Rx) {
                            esito=6;
                        }
                        else {
                            //Recupero i dati utili per l'utilizzo
                            System.arraycopy(VettoreDati_In, 4, Display1, 0, 16);
                            // Layout of the 48 values: 4 to 19 first display line, 20 to 35 second
                            // line, 36 to 38 blink, 39 and 40 system LEDs, 41 to 44 area LEDs, 45
                            // and 46 sound, 47 check byte.
                            System.arraycopy(VettoreDati_In, 20, Display2, 0, 16);
                            System.arraycopy(VettoreDati_In, 36, Lampeggio_D2, 0, 3);
                            // Each LED byte holds two 4-bit values, low nibble first: 0x21 gives
                            // System_Led[0] = 1 and System_Led[1] = 2.
                            System_Led[0]=VettoreDati_In[39] % 16;
                            System_Led[1]=VettoreDati_In[39] / 16;
                            System_Led[2]=VettoreDati_In[40] % 16;
                            System_Led[3]=VettoreDati_In[40] / 16;
                            Area_Led[0]=VettoreDati_In[41] % 16;
                            Area_Led[1]=VettoreDati_In[41] / 16;
                            Area_Led[2]=VettoreDati_In[42] % 16;
                            Area_Led[3]=VettoreDati_In[42] / 16;
                            Area_Led[4]=VettoreDati_In[43] % 16;
                            Area_Led[5]=VettoreDati_In[43] / 16;
                            Area_Led[6]=VettoreDati_In[44] % 16;
                            Area_Led[7]=VettoreDati_In[44] / 16;
                            System.arraycopy(VettoreDati_In, 45, Sound, 0, 2);
                            // Codes 0x10 to 0x15 select Tipo_Suono 1 to 6; for types 3, 4 and 6
                            // Sound[1] is the repetition count, with values below 1 stored as -1.
                            // Types 1, 2 and 5 keep the previous Ripetizione_Suono, and any other
                            // code keeps both the previous type and repetition.
                            switch (Sound[0])
                            {
                                case 0x10 : Tipo_Suono=1;break;
                                case 0x11 : Tipo_Suono=2;break;
                                case 0x12 : Tipo_Suono=3;
                                            if (Sound[1]<1) {
                                                Ripetizione_Suono=-1;
                                            }
                                            else {
                                                Ripetizione_Suono=Sound[1];
                                            }
                                            break;
                                case 0x13 : Tipo_Suono=4;
                                            if (Sound[1]<1) {
                                                Ripetizione_Suono=-1;
                                            }
                                            else {
                                                Ripetizione_Suono=Sound[1];
                                            }
                                            break;
                                case 0x14 : Tipo_Suono=5;break;
                                case 0x15 : Tipo_Suono=6;
                                            if (Sound[1]<1) {
                                                Ripetizione_Suono=-1;
                                            }
                                            else {
                                                Ripetizione_Suono=Sound[1];
                                            }
                                            break;
                            }//fine case  
                            //Se nessun led di area vale 2, riporto il suono al tipo 1
                            if ((Tipo_Suono==3) & (((Ripetizione_Suono>0) & (Ripetizione_Suono<5))==false)) {
                                AppX2=0;
                                for (AppX1=0;AppX1<8;AppX1++) {
                                    if (Area_Led[AppX1]==2) {
                                        AppX2++;
                                    }
                                }
                                if (AppX2==0) {
                                    Tipo_Suono=1;
                                }
                            }
                            // Type 6 falls back to type 1 whenever no area LED equals 2, whatever
                            // the repetition.
                            if (Tipo_Suono==6) {
                                AppX2=0;
                                for (AppX1=0;AppX1<8;AppX1++) {
                                    if (Area_Led[AppX1]==2) {
                                        AppX2++;
                                    }
                                }
                                if (AppX2==0) {
                                    Tipo_Suono=1;
                                }
                            }
                            esito=10;
                        }//fine messaggio esatto
                    }
                }//fine tipo msg OK
            }//fine contrallo 2 e 3
        }//fine If 1
        // On results 5 and 6 only VettoreDati_In has been replaced; the display, LED and sound
        // fields change only when the result is 10.
        return esito;
    }//fine AnalizzaDatiIn()
//----------------------------------------------------------------------    
}//fine classe Tastiera
