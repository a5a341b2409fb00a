package Elementi;

import static org.junit.Assert.*;

import Base.VG;
import Base._DefinizioneModelloCentrale;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	private final RoutinBase rb = new RoutinBase();

	@Before
	public void plainKeypadAtAddress4() {
		VG.IndirizzoCentrale = 4;
		VG.Usa_CodSicurezza_Tastiera = false;
		VG.Usa_CodSicurezza_Monitor = false;
	}

	@Test
	public void framing() {
		assertArrayEquals(new int[] {4, 87, 0, 0, 5, 86}, rb.Calcola_Lrc_Tx(new int[] {4, 87, 0, 0, 5}));
		assertArrayEquals(new int[] {0}, rb.Calcola_Lrc_Tx(new int[0]));
		assertEquals(4 ^ 87 ^ 5, rb.Calcola_Lrc_Rx(new int[] {4, 87, 5, 99}));
		assertArrayEquals(new int[] {3, 129, 3, 130, 3, 131, 4}, rb.InseriscoCaratteriControllo(new int[] {1, 2, 3, 4}));
		assertArrayEquals(new int[] {1, 9, 2}, rb.Aggiungo_SOT_EOT(new int[] {9}));
		// SOT and EOT go, and each escape gives back its value.
		assertArrayEquals(new int[] {1, 2, 3, 4}, rb.EliminoCaratteriControllo(new int[] {1, 3, 129, 3, 130, 3, 131, 4, 2}));
		// 482913 = 7 * 65536 + 94 * 256 + 97: low byte first.
		assertArrayEquals(new int[] {9, 97, 94, 7}, rb.ConvertiCodSicurezza(new int[] {9}, "482913"));

		// The first whole frame is kept and the data from the next SOT are handed back.
		assertEquals("\u0001cd", rb.PrimoControlloDatiIn("xx\u0001ab\u0002yy\u0001cd"));
		assertArrayEquals(new int[] {1, 'a', 'b', 2}, VG.VettDatiArrivo);
		// A later SOT before the EOT starts the frame again.
		assertEquals("", rb.PrimoControlloDatiIn("\u0001a\u0001bc\u0002"));
		assertArrayEquals(new int[] {1, 'b', 'c', 2}, VG.VettDatiArrivo);
		// Without a whole frame everything is kept.
		assertEquals("", rb.PrimoControlloDatiIn("ab\u0001c"));
		assertArrayEquals(new int[] {'a', 'b', 1, 'c'}, VG.VettDatiArrivo);
	}

	@Test
	public void keypadReplies() {
		Tastiera keypad = new Tastiera();
		Tastiera.AzzeraTutte_Variabile_Vettori();
		int[] reply = keypadReply(0x10, 0, 0);
		assertEquals(1, keypad.AnalizzaDatiIn(new int[] {0, 132, 87, 2}));
		assertEquals(2, keypad.AnalizzaDatiIn(new int[] {1, 132, 87, 0}));
		assertEquals(3, keypad.AnalizzaDatiIn(frame(with(reply, 0, 133))));
		assertEquals(4, keypad.AnalizzaDatiIn(frame(with(reply, 1, 'M'))));
		int[] badLrc = frame(reply);
		badLrc[badLrc.length - 2] ^= 0x40;
		assertEquals(5, keypad.AnalizzaDatiIn(badLrc));
		assertEquals(6, keypad.AnalizzaDatiIn(frame(Arrays.copyOf(reply, 46))));

		int[] lit = with(with(with(with(reply, 39, 0x21), 40, 0x04), 41, 0x10), 44, 0x42);
		assertEquals(10, keypad.AnalizzaDatiIn(frame(lit)));
		assertEquals('A', Tastiera.Display1[0]);
		assertEquals('P', Tastiera.Display1[15]);
		assertEquals('a', Tastiera.Display2[0]);
		assertArrayEquals(new int[] {1, 2, 4, 0}, Tastiera.System_Led);
		assertArrayEquals(new int[] {0, 1, 0, 0, 0, 0, 2, 4}, Tastiera.Area_Led);
		assertEquals(1, Tastiera.Tipo_Suono);

		// Alarm sounds that repeat until changed need an area in alarm (2), else they fall back
		// to type 1; counted repeats stay.
		assertEquals(10, keypad.AnalizzaDatiIn(frame(keypadReply(0x12, 0, 0))));
		assertEquals(1, Tastiera.Tipo_Suono);
		assertEquals(10, keypad.AnalizzaDatiIn(frame(with(keypadReply(0x12, 0, 0), 42, 0x02))));
		assertEquals(3, Tastiera.Tipo_Suono);
		assertEquals(-1, Tastiera.Ripetizione_Suono);
		assertEquals(10, keypad.AnalizzaDatiIn(frame(keypadReply(0x12, 3, 0))));
		assertEquals(3, Tastiera.Tipo_Suono);
		assertEquals(3, Tastiera.Ripetizione_Suono);
		assertEquals(10, keypad.AnalizzaDatiIn(frame(keypadReply(0x15, 0, 0))));
		assertEquals(1, Tastiera.Tipo_Suono);
		assertEquals(10, keypad.AnalizzaDatiIn(frame(keypadReply(0x13, 2, 0))));
		assertEquals(4, Tastiera.Tipo_Suono);
		assertEquals(2, Tastiera.Ripetizione_Suono);
		assertEquals(10, keypad.AnalizzaDatiIn(frame(keypadReply(0x14, 0, 0))));
		assertEquals(5, Tastiera.Tipo_Suono);
		// An unknown code keeps the last type.
		assertEquals(10, keypad.AnalizzaDatiIn(frame(keypadReply(0x30, 0, 0))));
		assertEquals(5, Tastiera.Tipo_Suono);

		// A function key is sent with 128 added, once.
		Tastiera.Tasto_Premuto = 3;
		Tastiera.TastoFunzione = true;
		assertArrayEquals(new int[] {1, 4, 'W', 0, 0, 131, 4 ^ 'W' ^ 131, 2}, keypad.PreparaDatiOut());
		assertFalse(Tastiera.TastoFunzione);
	}

	@Test
	public void technicalReplies() {
		MessTecnici messages = new MessTecnici();
		assertArrayEquals(frame(new int[] {4, '?', 'S', 0, 0}), messages.PreparaDatiOut('?', 'S', 0, 0));
		int[] identity = new int[19];
		identity[0] = 132;
		identity[1] = '?';
		identity[2] = 'S';
		for (int i = 0; i < 16; i++) {
			identity[3 + i] = "SLan128   V6.1.0".charAt(i);
		}
		assertEquals(10, messages.AnalizzaDatiIn(frame(identity)));
		assertEquals("SLan128   V6.1.0", messages.getNome_IdCentrale());
		assertEquals(1, messages.AnalizzaDatiIn(new int[] {0, 132, '?', 2}));
		assertEquals(2, messages.AnalizzaDatiIn(new int[] {1, 132, '?', 0}));
		// A frame that ends after the mode has no type.
		assertEquals(5, messages.AnalizzaDatiIn(new int[] {1, 132, '?', 2}));
		assertEquals(3, messages.AnalizzaDatiIn(frame(with(identity, 0, 133))));
		assertEquals(4, messages.AnalizzaDatiIn(frame(with(identity, 1, '!'))));
		assertEquals(5, messages.AnalizzaDatiIn(frame(with(identity, 2, 'D'))));
		int[] badLrc = frame(identity);
		badLrc[badLrc.length - 2] ^= 0x40;
		assertEquals(6, messages.AnalizzaDatiIn(badLrc));
		assertEquals(7, messages.AnalizzaDatiIn(frame(Arrays.copyOf(identity, 18))));

		messages.PreparaDatiOut('?', 'D', 0, 0);
		int[] diagnostics = new int[15];
		diagnostics[0] = 132;
		diagnostics[1] = '?';
		diagnostics[2] = 'D';
		diagnostics[3] = 5;
		diagnostics[14] = 0x80;
		assertEquals(10, messages.AnalizzaDatiIn(frame(diagnostics)));
		boolean[] flags = messages.getDati_MessTecnici_Diagnostica();
		assertTrue(flags[0] && !flags[1] && flags[2] && !flags[3] && flags[95]);
		assertEquals(7, messages.AnalizzaDatiIn(frame(Arrays.copyOf(diagnostics, 14))));

		// 'b' asks for the bus and is answered as 'B'; the start zone picks bus 1 or 2.
		messages.PreparaDatiOut('?', 'b', 1, 0);
		assertEquals(10, messages.AnalizzaDatiIn(frame(new int[] {132, '?', 'B', 4, 5, 6, 7, 8})));
		assertEquals(2, messages.getNumeroBusLetto());
		assertArrayEquals(new int[] {4, 5, 6, 7, 8}, messages.getDati_Bus(2));
		assertEquals(0, messages.getNumeroBusLetto());
		messages.PreparaDatiOut('?', 'B', 0, 0);
		assertEquals(10, messages.AnalizzaDatiIn(frame(new int[] {132, '?', 'B', 4, 5})));
		assertArrayEquals(new int[] {-1, -1, -1, -1}, messages.getDati_Bus(1));
		assertNull(messages.getDati_Bus(3));
	}

	@Test
	public void panelModelAndFirmware() {
		assertModel("SLan128", "610", 5, 3, 1, 610);
		assertModel("SLan32 ", "524", 0, 0, 1, 524);
		assertModel("Tech256", "621", 6, 4, 2, 621);
		assertModel("SL88 ", "600", 3, 2, 3, 600);
		assertModel("VGLan88F", "525", 4, 1, 4, 525);
		assertModel("VGLan300", "609", 7, 2, 4, 609);
		_DefinizioneModelloCentrale model = new _DefinizioneModelloCentrale();
		model.setStringaCompleta("Altra centrale 1");
		assertEquals(99, model.getTipoCentrale_int_M());
		assertEquals(-1, model.getTipoPersonalizzazione_Int());
		// Each firmware level and model that the table knows has a setup.
		assertNotNull(VG.IniFw[3][5]);
		assertNull(VG.IniFw[0][8]);
		assertNotNull(VG.IniFw[4][8]);
	}

	@Test
	public void receivingPutsAFrameTogetherFromPieces() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Gestione connection = new Gestione();
			set(connection, "indirizzo", "127.0.0.1");
			set(connection, "porta", server.getLocalPort());
			assertNotEquals("E", connection.connetti());
			try (Socket panel = server.accept()) {
				OutputStream out = panel.getOutputStream();
				int[] reply = frame(new int[] {132, '?', 'S', 'a', 'b'});
				send(out, new int[] {9, 9});
				send(out, Arrays.copyOfRange(reply, 0, 3));
				assertEquals(0, receive(connection, 300));
				send(out, Arrays.copyOfRange(reply, 3, reply.length));
				assertEquals(1, receive(connection, 2000));
				assertArrayEquals(reply, VG.VettDatiArrivo);

				// A new SOT drops what came before it.
				send(out, new int[] {1, 132, 87, 1});
				send(out, reply);
				assertEquals(1, receive(connection, 2000));
				assertArrayEquals(reply, VG.VettDatiArrivo);

				// Frames of five bytes or fewer are dropped.
				send(out, new int[] {1, 132, 87, 5, 2});
				assertEquals(0, receive(connection, 300));
				// Bytes after a frame's EOT wait for the next call.
				send(out, concat(reply, frame(new int[] {132, '?', 'S', 'c', 'd'})));
				assertEquals(1, receive(connection, 2000));
				assertArrayEquals(reply, VG.VettDatiArrivo);
				assertEquals(1, receive(connection, 2000));
				assertEquals('c', VG.VettDatiArrivo[4]);
			}
			connection.disconnetti();
		}
	}

	// ---------------------------------------------------------------------------------------

	private int[] frame(int[] values) {
		return rb.Aggiungo_SOT_EOT(rb.InseriscoCaratteriControllo(rb.Calcola_Lrc_Tx(values)));
	}

	/** The 47 values of a keypad reply before its LRC: lines "ABC…P" and "abc…p". */
	private static int[] keypadReply(int sound, int repeat, int blink) {
		int[] reply = new int[47];
		reply[0] = 132;
		reply[1] = 'W';
		for (int i = 0; i < 16; i++) {
			reply[4 + i] = 'A' + i;
			reply[20 + i] = 'a' + i;
		}
		reply[36] = blink;
		reply[45] = sound;
		reply[46] = repeat;
		return reply;
	}

	private static int[] with(int[] values, int place, int value) {
		int[] copy = values.clone();
		copy[place] = value;
		return copy;
	}

	private static int[] concat(int[] a, int[] b) {
		int[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}

	private void assertModel(String prefix, String firmware, int model, int level, int customer, int number) {
		String name = String.format("%-11s%c.%c.%c", prefix, firmware.charAt(0), firmware.charAt(1), firmware.charAt(2));
		_DefinizioneModelloCentrale definition = new _DefinizioneModelloCentrale();
		definition.setStringaCompleta(name);
		assertEquals(name, model, definition.getTipoCentrale_int_M());
		assertEquals(name, level, definition.getVersioneFirmware_int_M());
		assertEquals(name, customer, definition.getTipoPersonalizzazione_Int());
		assertEquals(name, number, definition.getVersioneFirmware_int());
	}

	private static void send(OutputStream out, int[] values) throws Exception {
		for (int v : values) {
			out.write(v);
		}
		out.flush();
		Thread.sleep(50);
	}

	private static int receive(Gestione connection, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			if (connection.Ricevi(false) == 1) {
				return 1;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return 0;
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
