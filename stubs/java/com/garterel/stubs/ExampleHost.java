// STAND-IN: the Ex Uno platform's part, which these machines lack. It loads the data collector
// class named on its command line, builds a ConnectionInfo from key=value arguments, runs one
// operation (describe, validate, test or collect) and prints the result's text.
package com.garterel.stubs;

import com.garterel.exuno.IDataCollector;
import com.garterel.exuno.ISelfDescribingDataCollector;
import com.garterel.exuno.request.ConnectionInfo;

public class ExampleHost
{
	public static void main(String[] args)
	{
		if (args.length < 2 || !"describe validate test collect".contains(args[1]))
		{
			System.err.println("usage: ExampleHost COLLECTOR_CLASS describe|validate|test|collect [key=value ...]");
			System.exit(2);
		}
		try
		{
			IDataCollector collector = (IDataCollector) Class.forName(args[0]).getDeclaredConstructor().newInstance();
			ConnectionInfo connectionInfo = new ConnectionInfo();
			for (int i = 2; i < args.length; i++)
			{
				int equals = args[i].indexOf('=');
				if (equals < 1)
				{
					throw new IllegalArgumentException("Not a key=value argument: " + args[i]);
				}
				connectionInfo.add(args[i].substring(0, equals), args[i].substring(equals + 1));
			}
			switch (args[1])
			{
				case "describe":
					System.out.println(collector.getCollectorLabel() + " (" + collector.getCollectorType() + " " + collector.getCollectorVersion() + ")");
					System.out.println(collector.getCollectorDescription());
					System.out.println("Endpoint: " + collector.getEndpointDescription());
					System.out.println(collector.describeConnectionInfo());
					if (collector instanceof ISelfDescribingDataCollector)
					{
						System.out.println(((ISelfDescribingDataCollector) collector).describeCollectionResult());
					}
					break;
				case "validate":
					System.out.println(collector.validateConnectionInfo(connectionInfo));
					break;
				case "test":
					System.out.println(collector.testConnection(connectionInfo));
					break;
				default:
					System.out.println(collector.collect(connectionInfo));
			}
		}
		catch (Exception e)
		{
			System.err.println("Failed: " + e);
			System.exit(1);
		}
	}
}
