/*
 * Runs a TCP link to a central unit and the polling loop that keeps it alive. TestConnSocket
 * stores the host and port, then runs the handshake in Th_Ok_Conn_e_PrimoMess. That handshake
 * connects, asks for the unit's identification through MessTecnici, then sends a keyboard frame
 * and waits for a valid reply. It reports the outcome in VG.RitornoConn. The thread body then
 * alternates between sending a Tastiera frame and polling Ricevi, which rebuilds SOT…EOT frames
 * into VG.VettDatiArrivo. Every failure goes to GestioneErrore_Socket, which closes the streams
 * and clears VG.End_Thread and statoConnessione.
 */
package Elementi;

import Base.VG;
import Base._DefinizioneModelloCentrale;

import android.media.AudioManager;
import android.media.ToneGenerator;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class Gestione extends Thread{
	/**
	 * Static, so a new TestConnSocket call replaces the previous handshake object.
	 */
	private static Th_Ok_Conn_e_PrimoMess Th_CP;
	public static byte TipoChiamata=0;
	public static boolean statoConnessione = false;
	private _DefinizioneModelloCentrale DefinizioniImpianto;
	private int[] VettoreDati_Out_Retry;
	private MessTecnici MessTec = new MessTecnici();
	private RoutinBase RB = new RoutinBase();
	private Socket socket;
	private Tastiera Tast = new Tastiera();
	private Eventi Eve= new Eventi();
	private ToneGenerator toneGenerator;
	private int CountErrSocketTcp=0;
	/**
	 * Frame assembly buffer that survives between Ricevi calls, so one frame can arrive over
	 * several calls; Pos_SOT is -1 while no SOT has been seen and Count_Mess_Rx is the next write
	 * index.
	 */
	private int[] VettoreDati_In = new int[1000];
	private int Pos_SOT=-1;
	private int Count_Mess_Rx=-1;
	private int 	TempoAttesaRisposta=0;
	private Socket connectedSocket = null;
	private DataInputStream inputStream = null;
	private PrintStream outputStream = null;
	private BufferedOutputStream bufferedOutputStream = null;
	private String indirizzo="";
	private int porta=0;
	/**
	 * 0 means ready to send; from 1 upward it counts receive polls since the last send and doubles
	 * as the reply timeout counter.
	 */
	private int StatoRicezione=0;
	private int RisultatoElaborazione=0;
	private long attesa=20;
	/**
	 * Counts consecutive reply timeouts and is reset only by a reply that gives result 10.
	 */
	private int Max_Tentativi_TimeOut=0;
	/**
	 * Type of the last request; it picks which analyzer handles the reply.
	 */
	private char MessInviato ='-';
	private char ModalMess='-';

	public Gestione()
	{
		Gestione.statoConnessione = false;	
		setDaemon(true);
	}

	public boolean getStato_Connessione()
	{
		return statoConnessione;
	}

	public String connetti() 
	{
		try 
		{
			// Releases the previous generator before making a new one, so repeated connects do not
			// keep old native tone resources.
			if(toneGenerator!=null)
			{
				toneGenerator.release();
				toneGenerator =null;
			}
			// Index 9 of LivelloAudioTasto holds an index into the same array; the selected level
			// times 100 becomes the ToneGenerator volume.
			float y = VG.LivelloAudioTasto[(int) VG.LivelloAudioTasto[9]]*100;
			toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM,(int)y);// volume controllabile da 1 di valore
			connectedSocket = openSocket(this.indirizzo, this.porta);// effettuo il tentativo di connessione al server con indirizzo e porta impostati
			inputStream = new DataInputStream(connectedSocket.getInputStream());
			bufferedOutputStream = new BufferedOutputStream(connectedSocket.getOutputStream());
			outputStream = new PrintStream(bufferedOutputStream);
			Gestione.statoConnessione = true;
		} 
		catch (IOException e1) 
		{
			// Error 1 closes whatever was opened; the "E" return tells the handshake to skip its
			// loop.
			GestioneErrore_Socket(1);
			return "E";
		}
		catch(Exception e)
		{
			GestioneErrore_Socket(1);
			return "E";

		}
		return connectedSocket.toString();
	}

	/**
	 * Resolves the host, then connects with a 4000 ms timeout; no-delay sends the short frames at
	 * once instead of batching them.
	 */
	private Socket openSocket(String server, int port) throws Exception 
	{
		Socket socket = null;
		try
		{
			InetAddress inteAddress = InetAddress.getByName(server);
			SocketAddress socketAddress = new InetSocketAddress(inteAddress, port);
			this.socket = new Socket();
			int timeoutInMs = 4*1000;
			this.socket.connect(socketAddress, timeoutInMs);
			this.socket.setKeepAlive(true);
			this.socket.setTcpNoDelay(true);
			socket=(this.socket);
		}
		catch(SocketTimeoutException ste)
		{
			throw ste;
		}

		return socket;
	}

	/**
	 * Clearing VG.End_Thread makes the run loop stop at its next check.
	 */
	public String disconnetti()
	{
		try 
		{
			connectedSocket.close();
			inputStream.close();
			outputStream.close();
			VG.End_Thread = false;
			Gestione.statoConnessione=false;
		} 
		catch (IOException e) 
		{
			GestioneErrore_Socket(2);
			return "ERR";
		}
		return "OK";
	}

	/**
	 * Calls run() directly, so the handshake executes on the caller's thread and returns only when
	 * it is done; the result is read from VG.RitornoConn, not from the empty return.
	 */
	public String TestConnSocket(String SocketStringa, int Porta) 
	{
		statoConnessione = false;
		indirizzo = SocketStringa;
		porta = Porta;
		Th_CP = new Th_Ok_Conn_e_PrimoMess();
		Th_CP.run();
		return"";
	}

	/**
	 * PrintStream.write(int) sends only the low 8 bits of each element; the flush is needed
	 * because the stream is buffered.
	 */
	public String Trasmetti(int[] Dato)
	{
	int i;
		
		try 
		{
			for(i=0;i<Dato.length;i++)
			{
				outputStream.write(Dato[i]);
			}
			outputStream.flush();
			return "OK";
		} 
		catch (Exception e) 
		{
			GestioneErrore_Socket(3);
			return "OK";
		}
	}

	/**
	 * Returns 1 when a complete frame has been copied into VG.VettDatiArrivo, otherwise 0. With
	 * ButtaTutto set it only drains pending input. Reading starts only once more than one byte is
	 * available.
	 */
	public int Ricevi(boolean ButtaTutto)
	{
		int CharIn=0;
		int i=0;
				
		try
		{
			if(ButtaTutto)
			{
				if(inputStream.available()>1)
				{
					do
					{
						inputStream.read();
					}while(inputStream.available()>0);
				}
			}
			else
			{				
				if(inputStream.available()>1)
				{
					do
					{
						CharIn=inputStream.read();
						// Bytes before the first SOT are discarded.
						if(Pos_SOT<0)
						{
							if(CharIn==VG.SOT)
							{
								Pos_SOT=0;
								Count_Mess_Rx=0;
								VettoreDati_In[Count_Mess_Rx]=CharIn;
								Count_Mess_Rx++;
							}
						}
						else
						{
							// A new SOT in the middle of a frame drops the partial frame and
							// starts again.
							if(CharIn==VG.SOT)
							{
								VettoreDati_In = new int[1000];
								Pos_SOT=0;
								Count_Mess_Rx=0;
								VettoreDati_In[Count_Mess_Rx]=CharIn;
								Count_Mess_Rx++;
							}
							else
							{
								// After 1000 bytes without EOT the frame is dropped and the
								// current byte is lost; reading then waits for the next SOT.
								if(Count_Mess_Rx>=VettoreDati_In.length)
								{
									Pos_SOT=-1;
									Count_Mess_Rx=-1;
									VettoreDati_In = new int[1000];
								}
								else if(CharIn==VG.EOT)
								{
									VettoreDati_In[Count_Mess_Rx]=CharIn;
									Count_Mess_Rx++;
									// Frames of five bytes or fewer, SOT and EOT included, are
									// discarded; for example SOT,a,b,c,EOT is dropped, while six
									// bytes pass. Pos_SOT is 0 here, so the copy starts at the
									// SOT.
									if(Count_Mess_Rx>5)
									{
										VG.VettDatiArrivo = new int[Count_Mess_Rx];
										System.arraycopy(VettoreDati_In, Pos_SOT, VG.VettDatiArrivo, 0, Count_Mess_Rx);
										Pos_SOT=-1;
										Count_Mess_Rx=-1;
										VettoreDati_In = new int[1000];
										i=1;
										// Stops after one frame, so later bytes stay in the stream
										// for the next call.
										break;										
									}
									else
									{
										Pos_SOT=-1;
										Count_Mess_Rx=-1;
										VettoreDati_In = new int[1000];
									}
								}
								else
								{
									VettoreDati_In[Count_Mess_Rx]=CharIn;
									Count_Mess_Rx++;
								}
							}
						}
					}while(inputStream.available()>0);
				}
			}
		}
		catch (IOException e)
		{
			GestioneErrore_Socket(4);
		}
		return i;
	}

	public void setSleepThread(long i)
	{
		attesa=i;
	}

	public void run()
	{
		// A volume of 0 is passed here, unlike the level-based volume used in connetti.
		ToneGenerator tg1= new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 0);
		try
		{
			// Error 7 clears VG.End_Thread, so the loop below never starts.
			if(VG.PresenzaVettore_Dati==255)
				GestioneErrore_Socket(7);

			while(VG.End_Thread) //Se non arriva il comando di terminazione
			{
				if(StatoRicezione==0) //Routin di smistamento e invio
				{
					// Each idle pass adds one, so a keyboard frame goes out on the pass that finds
					// the counter at 50 or more.
					if(Tastiera.RichiestaTxTastiera >=50)
					{
						// Moving to 1 switches the next passes to the receive branch.
						StatoRicezione=1;
						MessInviato ='W';
						tg1.startTone(ToneGenerator.TONE_CDMA_CONFIRM);
						Trasmetti(Tast.PreparaDatiOut());
						Tastiera.RichiestaTxTastiera =0;
						Tastiera.Tasto_Premuto=0;
					}
					else
						Tastiera.RichiestaTxTastiera ++;
				}
				else //Routin di ricezione
				{
					// Both branches allow 150 polls; only the sleep changes, 50 ms when
					// StatoConnessione_Gen is 50 and 30 ms otherwise.
					if(VG.StatoConnessione_Gen==50)//Operativo
					{
						TempoAttesaRisposta=150;
						attesa=50;
					}
					else
					{
						TempoAttesaRisposta=150;
						attesa=30;
					}
					// Starting from 1, polls run while the counter is 1 through 150, so the wait
					// is 150 polls, about 7.5 s at 50 ms each, before the timeout branch.
					if(StatoRicezione<= TempoAttesaRisposta) //TimeOut di ricezione
					{
						StatoRicezione++;
						int tt=Ricevi(false);
						if(tt>0)
						{
							switch(MessInviato)
							{
							case 'W':
								RisultatoElaborazione = Tast.AnalizzaDatiIn(VG.VettDatiArrivo);				
								break;
							default:
								break;
							}

							// Only result 10 returns to the send state; other results keep waiting
							// until the timeout.
							if(RisultatoElaborazione==10)
							{
								StatoRicezione=0;
								Max_Tentativi_TimeOut=0; //Azzero TimeOut Consecutivi
							}
						}
					}
					else
					{
						VettoreDati_In = new int[1000];
						StatoRicezione=0;
						// The counter goes 0→1→2→3 on the first three consecutive timeouts; the
						// fourth finds 3 > 2 and closes the link with error 5.
						if(Max_Tentativi_TimeOut>2) //dopo ripetuti timeout c'e' un problema di connessione
						{
							GestioneErrore_Socket(5);
						}
						else
							Max_Tentativi_TimeOut++;
					}
				}
				Thread.sleep(attesa);
			}
		}
		catch (InterruptedException x)
		{
			GestioneErrore_Socket(6);
		}
		tg1.release();
	}

	/**
	 * Codes 1 to 7 all get the same teardown; any other code only plays the tone. The code passed
	 * in is returned. Each close has its own try, so one failure does not skip the rest.
	 */
	public int GestioneErrore_Socket(int TipoErr)
	{
		if(this.toneGenerator!=null)
			this.toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD , 50);

		switch(TipoErr)
		{
		case  1: //Errore in Apertura
		case  2: //Errore in Chiusura
		case  3: //Errore in Trasmissione
		case  4: //Errore in Ricezione
		case  5: //Errore in Ricezione : nessuna risposta dopo ripetuti timeout
		case  6: //Errore in Thread Sleep
		case  7: //Errore in Gestione
			try
			{
				if(connectedSocket!=null)
					connectedSocket.close();
			}
			catch (IOException e1) 
			{
			}
			try 
			{
				if(inputStream!=null)
					inputStream.close();
			}
			catch (IOException e) 
			{
			}
			try
			{
				if(outputStream!=null)
					outputStream.close();
			}
			catch (Exception x1) 
			{
			}
			VG.End_Thread = false;
			Gestione.statoConnessione=false;
			StatoRicezione=0;
			MessInviato =' ';
			VettoreDati_In = new int[1000];
			VG.StatoConnessione_Gen=4;
			break;
		}
		return TipoErr;
	}

	/**
	 * Handshake state machine run once per TestConnSocket.
	 */
	class Th_Ok_Conn_e_PrimoMess extends Thread
	{
		public Th_Ok_Conn_e_PrimoMess()
		{
			setDaemon(true);
		}

		public void run()
		{
			// TAss counts 15 ms passes, up to 590 passes or about 8.85 s; success sets it to 5000
			// to leave the loop.
			int TAss=0;
			// TPArz goes 2→1→0 and state 1 is reached on the third pass.
			int TPArz=2;
			int StatoTest=0;
			boolean Out_Th=false;
						
			DefinizioniImpianto = new _DefinizioneModelloCentrale();
			VG.RitornoConn=connetti();
			if(VG.RitornoConn == "E") 
				TAss=600;
			while(TAss<590)
			{
				TAss++;
				switch(StatoTest)
				{
				case 0:
					if(TPArz< 1)
						StatoTest=1;
					else
						TPArz--;
					break;
				
				case 1: //Richiedo l'identificazione della Centrale
					// Waits up to 150 passes, about 2.25 s, for the reply before state 2 sends the
					// request again.
					TPArz=150;
					ModalMess='?';
					MessInviato ='S';
					Trasmetti(MessTec.PreparaDatiOut(ModalMess, MessInviato, 0, 0));
					StatoTest=2;
					break;
				case 2: //Routin di ricezione
					if(TPArz< 1)
					{
						StatoTest=1;
						break;
					}
					TPArz--;
					int tt=Ricevi(false);
					if(tt>0)
					{
						RisultatoElaborazione = MessTec.AnalizzaDatiIn(VG.VettDatiArrivo);				
						// The identification string fills the system definition, and its firmware,
						// unit type and customization are copied into VG.
						if(RisultatoElaborazione==10)
						{
							DefinizioniImpianto.setStringaCompleta(MessTec.getNome_IdCentrale());
							VG.VersioneFirmwareNum=DefinizioniImpianto.getVersioneFirmware_int_M();
							VG.VersioneTipoCentraleNum=DefinizioniImpianto.getTipoCentrale_int_M();
							VG.TipoPersonalizzazioneNum=DefinizioniImpianto.getTipoPersonalizzazione_Int();
							VG.NomeCentraleCompleto=DefinizioniImpianto.getStringaCompleta();
							StatoTest=3;
						}
					}
					break;
				case 3: //Inizio gestione verifica connessione
					TPArz=150;
					// Keyboard state is cleared so the check frame carries no key press.
					Tastiera.Tasto_Premuto=0;
					Tastiera.TastoFunzione=false;
					Trasmetti(Tast.PreparaDatiOut());
					StatoTest=4;
					break;							
				case 4: //Attesa risposta tastiera
					if(TPArz< 1)
					{
						StatoTest=3;// ritrasmette
						break;
					}
					TPArz--;
					if(Ricevi(false)>0)
					{
						RisultatoElaborazione = Tast.AnalizzaDatiIn(VG.VettDatiArrivo);				
						if(RisultatoElaborazione==10)
						{
							VG.RitornoConn="CONNESSA";
							Out_Th=true;
							TAss=5000;
						}
					}
					break;
				// Reached with state 10 after an interrupt, which ends the loop.
				default: //Errore di connessione
					TAss=5000;
				}
				try 
				{
					Thread.sleep(15);
				} 
				catch (InterruptedException e1) 
				{
					GestioneErrore_Socket(4);
					StatoTest =10;
					VG.RitornoConn="ERR";
				}
			}
			// Without a confirmed keyboard reply the link is torn down and "ERR" is reported.
			if(Out_Th==false)
			{
				GestioneErrore_Socket(4);
				VG.RitornoConn="ERR";
			} 
		}
	}
}
