/*
 * Answers one request line per connection. Worker threads block on a static socket queue fed by
 * enqueue, read ASCII up to the first CR or LF, and decode the GET path with their own VinPower.
 * They write XML back and then close the socket. The first handler constructed builds the shared
 * template and invalid-command reply.
 */
package com.quaberex.vp4j.servers;

import com.quaberex.vp4j.VinPower;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

class VinRequestHandler implements Runnable
{
	private VinPower vinPower = null;

	private static String xmlTemplate = null;

	private static String invalidCommandXml = null;

	private static boolean firstHandler = true;

	private static final int MAX_REQUEST_LINE_LENGTH = 8192;

	private static List pendingSockets = new LinkedList();

	VinRequestHandler()
	{
		try
		{
			vinPower = new VinPower();

			// Only the first handler decodes a placeholder VIN to capture the XML shell; later
			// handlers reuse these static strings.
			if (firstHandler)
			{
				System.out.println("Version : " + vinPower.getVersion());

				vinPower.decodeVIN("dummy", false);

				xmlTemplate = vinPower.getAsXML();

				// Removes the first occurrence of the 5-character "DUMMY" text so the shell
				// carries no VIN value.
				int pos = xmlTemplate.indexOf("DUMMY");

				if (pos >= 0)
				{
					xmlTemplate = xmlTemplate.substring(0, pos) + xmlTemplate.substring(pos + 5);
				}

				// If "<DECODED" is absent, indexOf gives -1, substring throws, and the catch below
				// prints the trace.
				invalidCommandXml = xmlTemplate.substring(0, xmlTemplate.indexOf("<DECODED"))
						+ "<DECODED error=\"Invalid command\"/></VIN></VINPOWER>";

				firstHandler = false;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void enqueue(Socket s)
	{
		synchronized (pendingSockets)
		{
			// Adding at the tail while workers remove index 0 makes the queue first-in, first-out.
			pendingSockets.add(pendingSockets.size(), s);

			pendingSockets.notifyAll();
		}
	}

	public void run()
	{
		while (true)
		{
			Socket s = null;
			synchronized (pendingSockets)
			{
				while (pendingSockets.isEmpty())
				{
					try
					{
						// wait releases the lock. An interrupt is ignored and the loop simply
						// rechecks the queue.
						pendingSockets.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
				s = (Socket) pendingSockets.remove(0);
			}

			try
			{
				OutputStream out = new BufferedOutputStream(s.getOutputStream());
				Reader in = new InputStreamReader(new BufferedInputStream(s.getInputStream()), "ASCII");

				StringBuffer sb = new StringBuffer();
				String line;
				while (true)
				{
					int c = in.read();
					// client closed the connection before sending a full line
					if (c == -1)
					{
						break;
					}
					if (c == '\r' || c == '\n')
					{
						line = sb.toString();
						System.out.println(line);
						StringTokenizer st = new StringTokenizer(line);

						String command = st.hasMoreTokens() ? st.nextToken() : "";
						if (command.equals("GET"))
						{
							if (!st.hasMoreTokens())
							{
								out.write(xmlTemplate.getBytes());
								out.flush();
								break;
							}

							String path = st.nextToken();

							String version = null;

							if (st.hasMoreTokens())
							{
								version = st.nextToken();
							}

							// The slash is dropped only when a version token follows: "GET /ABC
							// HTTP/1.0" decodes "ABC", while "GET /ABC" decodes "/ABC".
							if (version != null && path.startsWith("/"))
							{
								path = path.substring(1);
							}

							try
							{
								vinPower.decodeVIN(path, false);
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}

							out.write(vinPower.getAsXML().getBytes());
							out.flush();
						}
						else
						{
							out.write(invalidCommandXml.getBytes());
							out.flush();
						}

						break;
					}

					// request line longer than any valid request
					if (sb.length() >= MAX_REQUEST_LINE_LENGTH)
					{
						break;
					}

					sb.append((char) c);
				}
			}
			catch (IOException ex)
			{
			}
			finally
			{
				try
				{
					// Each connection gets at most one reply and is then closed.
					s.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}
