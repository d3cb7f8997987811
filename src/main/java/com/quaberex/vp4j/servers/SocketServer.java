/*
 * Accepts TCP connections on one port and hands each socket to a fixed pool of VinRequestHandler
 * threads through that class's shared static queue. main reads the port and worker count from the
 * arguments, then starts this thread, whose run starts the workers and loops on accept.
 */
package com.quaberex.vp4j.servers;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServer extends Thread
{
	private ServerSocket serverSocket = null;
	private static int workerCount = 50;

	public SocketServer(int port) throws IOException
	{
		serverSocket = new ServerSocket(port);
	}

	public void run()
	{
		// workerCount is read here, so main has to set it before start() is called.
		for (int i = 0; i < workerCount; i ++)
		{
			Thread t = new Thread(new VinRequestHandler());

			t.start();
		}

		System.out.println("Accepting " + workerCount + " connections on port " + serverSocket.getLocalPort());

		while (true)
		{
			try
			{
				Socket s = serverSocket.accept();

				VinRequestHandler.enqueue(s);
			}
			catch (IOException e)
			{
			}
		}
	}
	
	public static void main(String[] args)
	{
		int port = 80;
				
		try
		{
			// A missing or non-numeric args[0] falls back to 80. Port 0 passes the range check and
			// lets the system pick a port, which run prints via getLocalPort.
			port = Integer.parseInt(args[0]);
			
			if (port < 0 || port > 0xFFFF)
				port = 80;
		}
		catch (Exception ex)
		{
			port = 80;
		}

		try
		{
			workerCount = Integer.parseInt(args[1]);
			
			if (workerCount < 0 || workerCount > 1000)
				workerCount = 50;
		}
		catch (Exception ex)
		{
			workerCount = 50;
		}
		
		try
		{
			SocketServer ss = new SocketServer(port);
	
			ss.start();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
}
