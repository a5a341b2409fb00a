/*
 * Starts a separate Java process that runs stubs/Centrale.java as a source file, with the compiled
 * app on its class path, port 0 and any extra settings. It learns the chosen port from the first
 * output line, then a daemon thread collects every later line. close destroys the process.
 */
package it.luca;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The stand-in panel of stubs/, started as the README says on a free port of this machine. */
public final class Panel implements AutoCloseable {

	/**
	 * Parsed from the first output line, e.g. "porta 41234" gives 41234 after dropping its
	 * six-character prefix.
	 */
	public final int port;
	/**
	 * Synchronized because the reader thread appends while a test reads; iterating still needs a
	 * lock on the list.
	 */
	public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
	private final Process process;

	public Panel(String... settings) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(new File("target/classes").getAbsolutePath());
		command.add(new File("stubs/Centrale.java").getAbsolutePath());
		command.add("--porta");
		command.add("0");
		Collections.addAll(command, settings);
		// Standard error is merged in, so a startup failure's text reaches the exception below.
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String first = out.readLine();
		if (first == null || !first.startsWith("porta ")) {
			process.destroy();
			throw new IOException("the stand-in panel did not start: " + first);
		}
		port = Integer.parseInt(first.substring(6).trim());
		Thread reader = new Thread() {
			@Override
			public void run() {
				try {
					String line;
					while ((line = out.readLine()) != null) {
						lines.add(line);
					}
				} catch (IOException e) {
				}
			}
		};
		// Daemon, so a blocked read cannot keep the test JVM alive; the loop ends when the process
		// output closes.
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	public void close() {
		process.destroy();
	}
}
