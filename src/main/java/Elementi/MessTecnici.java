/*
 * Builds and checks "technical" frames exchanged with the central unit. PreparaDatiOut stores the
 * mode, type and parameters in fields, and AnalizzaDatiIn checks the reply against those same
 * fields, so a reply must be analyzed after its own request is prepared. A valid reply fills the
 * name, diagnostic flags or bus data fields, which the getters expose. Outgoing frames are the
 * unit address, mode, type and two parameters. These get optional security conversion, an LRC,
 * optional encryption, control characters and SOT/EOT, and incoming frames go through the same
 * steps in reverse.
 */
package Elementi;

import Base.VG;

public class MessTecnici {
	private boolean[]	Dati_D;
	private RoutinBase RB = new RoutinBase();
	private int[] VettoreDati_Out=null;
	private int[] VettoreDati_In =null;
	private String 	Nome_IdCentrale="";
	private int DatiBus_1[] = null;
	private int DatiBus_2[] = null;
	private int NumeroBusLetto=0;
	private char ModalMess='-';
	private char TipoMess='-';
	private int Start_NumZona_Numero=-1;
	private int End_Mode=-1;

		public int[] PreparaDatiOut(char ModalMess,char TipoMess,int Start_NumZona_Numero,int End_Mode)
	{
		// A lowercase 'b' becomes 'B', so the reply type check and the bus branch both match.
		if(TipoMess=='b')
			TipoMess='B';

		this.TipoMess=TipoMess;
		this.ModalMess=ModalMess;
		this.Start_NumZona_Numero=Start_NumZona_Numero;
		this.End_Mode=End_Mode;
		VettoreDati_Out = new int[5];
		VettoreDati_Out[0]=VG.IndirizzoCentrale;
		VettoreDati_Out[1]=this.ModalMess;
		VettoreDati_Out[2]=this.TipoMess;
		VettoreDati_Out[3]=this.Start_NumZona_Numero;
		VettoreDati_Out[4]=this.End_Mode;
		
		// The security conversion runs before the LRC, so the LRC covers converted data;
		// encryption runs after it, and control characters and framing are added last.
		if(VG.Usa_CodSicurezza_Monitor)//Serve per controllare se devo convertire la stringa
			VettoreDati_Out = RB.ConvertiCodSicurezza(VettoreDati_Out, VG.CodiceSicurezza);
		VettoreDati_Out= RB.Calcola_Lrc_Tx(VettoreDati_Out);
		if(VG.Usa_CodSicurezza_Monitor)//Serve per controllare se devo convertire la stringa
			VettoreDati_Out = RB.Caratteri_Cript_Tx(this.TipoMess, VettoreDati_Out);
		VettoreDati_Out = RB.InseriscoCaratteriControllo(VettoreDati_Out);
		VettoreDati_Out = RB.Aggiungo_SOT_EOT(VettoreDati_Out);

		return VettoreDati_Out;
	}

	/**
	 * Results are 1 for no SOT, 2 for no EOT, 3 for a wrong address, 4 for a wrong mode, 5 for a
	 * wrong type, 6 for a bad LRC, 7 for a wrong length for the type, and 10 for accepted.
	 */
	public int AnalizzaDatiIn(int[] DatiIn)
	{
		int i=0,e=0;
		int Risultato=1; //Mess.Errato
		
		if(DatiIn[0]==VG.SOT)
		{
			if(DatiIn[DatiIn.length-1]!=VG.EOT)
				Risultato=2;
			else if(DatiIn[1]!= VG.IndirizzoCentrale+128)
				Risultato=3;
			else if(DatiIn[2]!=ModalMess)
				Risultato=4;
			else
			{
				VettoreDati_In = RB.EliminoCaratteriControllo(DatiIn);
				if(VG.Usa_CodSicurezza_Monitor)//Serve per controllare se devo convertire la stringa
					VettoreDati_In=RB.Caratteri_Cript_Rx(TipoMess, VettoreDati_In);
				// A frame that ends before the type, such as 1, address, mode, 2, has the wrong type.
				if(VettoreDati_In.length<3 || VettoreDati_In[2]!=this.TipoMess)
					Risultato=5;
//				Codice di errore 6 - errore nell'LRC contenuto nel messaggio
				else if(VettoreDati_In[VettoreDati_In.length-1]!=RB.Calcola_Lrc_Rx(VettoreDati_In))
					Risultato=6;
				else
				{
					if(TipoMess=='S') //Identificazione
					{
						// An identification frame has 20 elements: 3 header values, 16 name
						// characters and the LRC.
						if(VettoreDati_In.length!=20)
							return 7;
						Nome_IdCentrale="";
						for(i=0;i<16;i++)
						{
							Nome_IdCentrale+=(char)VettoreDati_In[i+3];
						}
					}
					else if(TipoMess=='D') //Messaggio diagnostico
					{
						// A diagnostic frame has 3 + 12 + 1 elements. Bit e of data byte i becomes
						// flag i*8+e, lowest bit first, so a first data byte of 5 sets flags 0 and
						// 2.
						if(VettoreDati_In.length!=16)
							return 7;
						this.Dati_D= new boolean[96];
						int count_Dati_D=0;
						for(i=0;i<12;i++)
						{
							for( e=0;e<8;e++)
							{
								if((VettoreDati_In[i+3] & (int)(Math.pow(2, e)))!=0)
									this.Dati_D[count_Dati_D]= true;
								else
									this.Dati_D[count_Dati_D]= false;
								count_Dati_D++;
							}
						}
					}
					else if(TipoMess=='B') //BUS
					{
						// The parameter 0 sent with the request selects bus 1, and 1 selects bus
						// 2. The payload between the 3-value header and the LRC is copied, and
						// fewer than 4 payload values are replaced by four -1 markers; for
						// example, length 6 gives 2 values and is replaced.
						if(Start_NumZona_Numero==0) //Bus 1
						{
							NumeroBusLetto=1;
							if(VettoreDati_In.length<4)
								return 7;
							this.DatiBus_1 = new int[VettoreDati_In.length-4];
							System.arraycopy(VettoreDati_In, 3,this.DatiBus_1, 0, VettoreDati_In.length-4);
							if(this.DatiBus_1.length<4)
							{
								this.DatiBus_1 = new int[4];
								this.DatiBus_1[0]=-1;
								this.DatiBus_1[1]=-1;
								this.DatiBus_1[2]=-1;
								this.DatiBus_1[3]=-1;
							}
						}
						else if(Start_NumZona_Numero==1) //Bus 2
						{
							NumeroBusLetto=2;
							if(VettoreDati_In.length<4)
								return 7;
							this.DatiBus_2 = new int[VettoreDati_In.length-4];
							System.arraycopy(VettoreDati_In, 3,this.DatiBus_2, 0, VettoreDati_In.length-4);
							if(this.DatiBus_2.length<4)
							{
								this.DatiBus_2 = new int[4];
								this.DatiBus_2[0]=-1;
								this.DatiBus_2[1]=-1;
								this.DatiBus_2[2]=-1;
								this.DatiBus_2[3]=-1;
							}
						}
					}
					// Other types are accepted with no payload parsing.
					Risultato=10;
				}
			}
		}
		return Risultato;
	}
	
	public String getNome_IdCentrale()
	{
		return Nome_IdCentrale ;
	}

	public boolean[] getDati_MessTecnici_Diagnostica()
	{
		return Dati_D;
	}

	public int[] getDati_Bus(int Bus) 
	{
		int App[] = null;
	
		// Reading resets NumeroBusLetto, so getNumeroBusLetto reports 0 until the next bus reply;
		// bus numbers other than 1 and 2 return null.
		NumeroBusLetto=0;
		if(Bus==1)
		{
			App = DatiBus_1;
		}
		else if(Bus==2)
		{
			App = DatiBus_2;
		}
		return App;
	}
	
	public int getNumeroBusLetto()
	{
		return NumeroBusLetto;
	}
	
	/**
	 * Returns -2 for any tipo.
	 */
	public int getCountDown_MessTecnici(int tipo)
	{
		return -2;
	}
}
