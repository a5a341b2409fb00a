/*
 * Stand-in for the alarm control panel (the "centrale") that the keypad reaches over TCP. It is
 * not the panel's firmware: a plain program that answers the app's requests the way its own code
 * in Elementi/ reads them, so the keypad can be driven on a machine with no panel.
 *
 * Start, after the app is built (mvn test-compile, or any Maven build of the project):
 *   java -cp target/classes stubs/Centrale.java [--porta 2102] [--indirizzo 4]
 *        [--nome "SLan128   V6.1.0"] [--criptaggio 0..3 --codice 123456]
 * It listens on this machine (loopback) and prints "porta N" first; --porta 0 takes a free port.
 * It serves one connection after another until it is stopped, and prints one line per frame it
 * answers.
 *
 * Frames: SOT 1 ... EOT 2; the values 1, 2 and 3 inside are escaped as 3 followed by 129, 130 or
 * 131; the last value before EOT is the XOR of the others. Replies start with address + 128.
 * - Identification ('?', 'S'): the 16-character name.
 * - Keypad ('W', key at place 4, 128 added for a function key), 48 values: two display lines,
 *   the line-2 blink, the system LEDs, the area LEDs and the sound. A plain key n (1 to 16) adds
 *   its sign to line 2 ("123456789ABCDEFG"), ended by a blinking cursor. A function key clears
 *   line 2, beeps once, and: 1 to 8 arm or disarm that area (LED on or off), 9 to 12 switch that
 *   system LED, 13 to 16 put every armed area in alarm with the fast alarm sound. Key 0 (the
 *   keypad's polling) changes nothing.
 * - Security code (--criptaggio: 1 keypad, 2 identification, 3 both; off when 0): the requests
 *   carry the code's three bytes and are substituted from place 2 with the app's tables
 *   (Base.Tavole); the panel applies the inverse table both ways. A request with a wrong code, a
 *   wrong LRC or another address gets no reply.
 */

import Base.Tavole;
import Elementi.RoutinBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class Centrale {

	private static final String SEGNI = "123456789ABCDEFG";
	private static final int TAVOLA_TASTIERA = 0;
	private static final int TAVOLA_MONITOR = 1;

	private final RoutinBase rb = new RoutinBase();
	private final int indirizzo;
	private final String nome;
	private final int criptaggio;
	private final String codice;
	private final int[][] inversa = new int[2][256];

	// Keypad state, kept from one connection to the next
	private String riga1;
	private String digitati = "";
	private final int[] ledSistema = {1, 1, 0, 0};
	private final int[] ledAree = new int[8];
	private int suono = 0x10;
	private int ripetizioni = 0;

	Centrale(int indirizzo, String nome, int criptaggio, String codice) {
		this.indirizzo = indirizzo;
		this.nome = String.format("%-16.16s", nome);
		this.criptaggio = criptaggio;
		this.codice = codice;
		this.riga1 = this.nome;
		Tavole.InizializzaTavole();
		for (int i = 0; i < 256; i++) {
			inversa[TAVOLA_TASTIERA][Tavole.Converti_MessKey(i)] = i;
			inversa[TAVOLA_MONITOR][Tavole.Converti_MessMonitor(i)] = i;
		}
	}

	public static void main(String[] args) throws IOException {
		int porta = 2102;
		int indirizzo = 4;
		String nome = "SLan128   V6.1.0";
		int criptaggio = 0;
		String codice = "000000";
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
				case "--porta": porta = Integer.parseInt(args[i + 1]); break;
				case "--indirizzo": indirizzo = Integer.parseInt(args[i + 1]); break;
				case "--nome": nome = args[i + 1]; break;
				case "--criptaggio": criptaggio = Integer.parseInt(args[i + 1]); break;
				case "--codice": codice = args[i + 1]; break;
				default: throw new IllegalArgumentException("opzione sconosciuta " + args[i]);
			}
		}
		Centrale centrale = new Centrale(indirizzo, nome, criptaggio, codice);
		try (ServerSocket server = new ServerSocket(porta, 1, InetAddress.getLoopbackAddress())) {
			System.out.println("porta " + server.getLocalPort());
			System.out.flush();
			while (true) {
				try (Socket socket = server.accept()) {
					centrale.servi(socket);
				} catch (IOException e) {
					System.out.println("connessione chiusa: " + e.getMessage());
				}
			}
		}
	}

	/** Reads frames until the app closes the connection, and answers each one it accepts. */
	void servi(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		int[] trama = new int[1000];
		int lunghezza = -1;
		int c;
		while ((c = in.read()) >= 0) {
			if (c == 1) {
				lunghezza = 0;
			}
			if (lunghezza < 0 || lunghezza >= trama.length) {
				lunghezza = -1;
				continue;
			}
			trama[lunghezza++] = c;
			if (c == 2) {
				int[] risposta = rispondi(Arrays.copyOf(trama, lunghezza));
				lunghezza = -1;
				if (risposta != null) {
					for (int v : risposta) {
						out.write(v);
					}
					out.flush();
				}
			}
		}
	}

	/** The framed reply to one framed request, or null when the request gets none. */
	int[] rispondi(int[] trama) {
		int[] dati = rb.EliminoCaratteriControllo(trama);
		if (dati.length < 3 || dati[0] != indirizzo) {
			return null;
		}
		boolean tastiera = dati[1] == 'W';
		int tavola = tastiera ? TAVOLA_TASTIERA : TAVOLA_MONITOR;
		boolean protetto = tastiera ? (criptaggio == 1 || criptaggio == 3) : (criptaggio == 2 || criptaggio == 3);
		if (protetto) {
			sostituisci(dati, tavola);
		}
		if (dati[dati.length - 1] != rb.Calcola_Lrc_Rx(dati)) {
			return null;
		}
		int lunghezzaAttesa = 6;
		if (protetto) {
			int[] atteso = rb.ConvertiCodSicurezza(new int[0], codice);
			int[] ricevuto = Arrays.copyOfRange(dati, dati.length - 4, dati.length - 1);
			if (!Arrays.equals(atteso, ricevuto)) {
				return null;
			}
			lunghezzaAttesa = 9;
		}
		if (dati.length != lunghezzaAttesa) {
			return null;
		}
		int[] risposta;
		if (tastiera) {
			tasto(dati[4]);
			risposta = statoTastiera();
			System.out.println("tasto " + dati[4] + " -> [" + testo(risposta, 4) + "|" + testo(risposta, 20) + "]");
		} else if (dati[1] == '?' && dati[2] == 'S') {
			risposta = new int[19];
			risposta[0] = indirizzo + 128;
			risposta[1] = '?';
			risposta[2] = 'S';
			for (int i = 0; i < 16; i++) {
				risposta[3 + i] = nome.charAt(i);
			}
			System.out.println("identificazione -> " + nome);
		} else {
			return null;
		}
		System.out.flush();
		risposta = rb.Calcola_Lrc_Tx(risposta);
		if (protetto) {
			sostituisci(risposta, tavola);
		}
		return rb.Aggiungo_SOT_EOT(rb.InseriscoCaratteriControllo(risposta));
	}

	private void sostituisci(int[] dati, int tavola) {
		for (int k = 2; k < dati.length; k++) {
			dati[k] = inversa[tavola][dati[k]];
		}
	}

	private void tasto(int valore) {
		if (valore == 0) {
			return;
		}
		if (valore < 128) {
			digitati = (digitati + SEGNI.charAt((valore - 1) % 16));
			if (digitati.length() > 15) {
				digitati = digitati.substring(digitati.length() - 15);
			}
			suono = 0x10;
			ripetizioni = 0;
			return;
		}
		int funzione = valore - 128;
		digitati = "";
		suono = 0x13;
		ripetizioni = 1;
		if (funzione >= 1 && funzione <= 8) {
			ledAree[funzione - 1] = ledAree[funzione - 1] == 0 ? 1 : 0;
			riga1 = "AREA " + funzione + (ledAree[funzione - 1] == 1 ? " INSERITA" : " DISINS.");
		} else if (funzione >= 9 && funzione <= 12) {
			ledSistema[funzione - 9] = ledSistema[funzione - 9] == 0 ? 1 : 0;
			riga1 = "LED " + (funzione - 8) + (ledSistema[funzione - 9] == 1 ? " ACCESO" : " SPENTO");
		} else {
			for (int i = 0; i < 8; i++) {
				if (ledAree[i] == 1) {
					ledAree[i] = 2;
				}
			}
			riga1 = "ALLARME";
			suono = 0x12;
			ripetizioni = 0;
		}
		riga1 = String.format("%-16.16s", riga1);
	}

	/** The 47 values of a keypad reply before its LRC. */
	private int[] statoTastiera() {
		int[] r = new int[47];
		r[0] = indirizzo + 128;
		r[1] = 'W';
		String riga2 = String.format("%-16.16s", digitati + "_");
		for (int i = 0; i < 16; i++) {
			r[4 + i] = riga1.charAt(i);
			r[20 + i] = riga2.charAt(i);
		}
		// Line 2 blinks after the typed signs: the cursor comes and goes.
		r[36] = digitati.isEmpty() ? 0 : 16;
		r[37] = digitati.length();
		r[39] = ledSistema[0] + 16 * ledSistema[1];
		r[40] = ledSistema[2] + 16 * ledSistema[3];
		for (int i = 0; i < 4; i++) {
			r[41 + i] = ledAree[2 * i] + 16 * ledAree[2 * i + 1];
		}
		r[45] = suono;
		r[46] = ripetizioni;
		// The single beep goes with this reply only; the alarm sound stays until it changes.
		if (suono == 0x13) {
			suono = 0x10;
			ripetizioni = 0;
		}
		return r;
	}

	private static String testo(int[] valori, int da) {
		StringBuilder s = new StringBuilder();
		for (int i = da; i < da + 16; i++) {
			s.append((char) valori[i]);
		}
		return s.toString();
	}
}
