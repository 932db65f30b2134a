// STAND-IN: the SNMP agent of a storage group, which these machines lack. Written on snmp4j, it
// answers GET, GETNEXT and GETBULK from an OID data file for one v2c community and one v3 user.
package com.garterel.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.garterel.snmpcore.manager.SnmpManagerConstants;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAgent implements CommandResponder
{
	private static final String[] TYPES = {"OCTET STRING", "OBJECT IDENTIFIER", "INTEGER", "Counter32", "Counter64", "Gauge32", "TimeTicks", "IpAddress"};
	private static final int MAX_BINDINGS = 200;

	private final TreeMap<OID, Variable> values = new TreeMap<>();
	private final String community;
	private final Snmp snmp;

	/**
	 * Answers on the UDP port, 0 for a free one, of 127.0.0.1. The settings name the community and
	 * the v3 user with its protocols (keys of SnmpManagerConstants) and passwords.
	 */
	public SnmpAgent(int port, File oidFile, Properties settings) throws IOException
	{
		for (String line : Files.readAllLines(oidFile.toPath(), StandardCharsets.UTF_8))
		{
			if (!line.isBlank() && !line.startsWith("#"))
			{
				parseLine(line.trim());
			}
		}
		community = settings.getProperty("community");

		// Its own protocols, not the process-wide set that the collector's manager registers in.
		USM usm = new USM(new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.maxCompatibility), new OctetString(MPv3.createLocalEngineID()), 0);
		usm.addUser(new UsmUser(new OctetString(settings.getProperty("user")),
				protocol("authentication_type", settings), password("auth_password", settings),
				protocol("privacy_type", settings), password("priv_password", settings)));
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
		snmp.addCommandResponder(this);
		snmp.listen();
	}

	public int getPort()
	{
		return ((UdpAddress) snmp.getMessageDispatcher().getTransportMappings().iterator().next().getListenAddress()).getPort();
	}

	public void stop() throws IOException
	{
		snmp.close();
	}

	private static OID protocol(String key, Properties settings)
	{
		String name = settings.getProperty(key, "").trim();
		if (name.isEmpty())
		{
			return null;
		}
		Map<String, OID> known = key.equals("authentication_type") ? SnmpManagerConstants.AUTH_TYPES : SnmpManagerConstants.PRIV_TYPES;
		if (!known.containsKey(name))
		{
			throw new IllegalArgumentException("Unknown " + key + " '" + name + "'");
		}
		return known.get(name);
	}

	private static OctetString password(String key, Properties settings)
	{
		String value = settings.getProperty(key, "");
		return value.isEmpty() ? null : new OctetString(value);
	}

	private void parseLine(String line)
	{
		int space = line.indexOf(' ');
		OID oid = new OID(line.substring(0, space));
		String rest = line.substring(space + 1).trim();
		for (String type : TYPES)
		{
			if (rest.startsWith(type + " ") || rest.equals(type))
			{
				values.put(oid, variable(type, rest.substring(type.length()).trim()));
				return;
			}
		}
		throw new IllegalArgumentException("Unknown type in OID line: " + line);
	}

	private static Variable variable(String type, String value)
	{
		switch (type)
		{
			case "OCTET STRING":
				return new OctetString(value.startsWith("\"") && value.endsWith("\"") && value.length() > 1 ? value.substring(1, value.length() - 1) : value);
			case "OBJECT IDENTIFIER":
				return new OID(value);
			case "INTEGER":
				return new Integer32(Integer.parseInt(value));
			case "Counter32":
				return new Counter32(Long.parseLong(value));
			case "Counter64":
				return new Counter64(Long.parseUnsignedLong(value));
			case "Gauge32":
				return new Gauge32(Long.parseLong(value));
			case "TimeTicks":
				return new TimeTicks(Long.parseLong(value));
			default:
				return new IpAddress(value);
		}
	}

	@Override
	public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event)
	{
		PDU request = event.getPDU();
		// A v2c request with another community gets no answer; USM has already checked a v3 user.
		boolean v2c = event.getSecurityModel() == SecurityModel.SECURITY_MODEL_SNMPv2c;
		boolean v3 = event.getSecurityModel() == SecurityModel.SECURITY_MODEL_USM;
		if (request == null || !(v3 || v2c && community.equals(new String(event.getSecurityName(), StandardCharsets.UTF_8))))
		{
			return;
		}
		PDU response = (PDU) request.clone();
		response.clear();
		response.setRequestID(request.getRequestID());
		response.setType(PDU.RESPONSE);
		response.setErrorStatus(PDU.noError);
		response.setErrorIndex(0);
		switch (request.getType())
		{
			case PDU.GET:
				for (VariableBinding binding : request.getVariableBindings())
				{
					Variable value = values.get(binding.getOid());
					// A missing OID always gets noSuchObject in this stub, while an agent
					// following RFC 3416 answers noSuchInstance when the object type exists but
					// that instance does not.
					response.add(new VariableBinding(binding.getOid(), value == null ? Null.noSuchObject : value));
				}
				break;
			case PDU.GETNEXT:
				for (VariableBinding binding : request.getVariableBindings())
				{
					response.add(next(binding.getOid()));
				}
				break;
			case PDU.GETBULK:
				bulk(request, response);
				break;
			// Any other request type, SET included, gets no response at all from this stub,
			// whereas RFC 3416 has an agent answer every SetRequest with a Response PDU.
			default:
				return;
		}
		try
		{
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
			event.setProcessed(true);
		}
		catch (Exception e)
		{
			System.err.println("SNMP stand-in could not answer: " + e);
		}
	}

	// Non-repeaters get one next value each; the repeaters get max-repetitions rounds, per RFC 3416.
	private void bulk(PDU request, PDU response)
	{
		int nonRepeaters = Math.min(Math.max(request.getNonRepeaters(), 0), request.size());
		int repetitions = Math.max(request.getMaxRepetitions(), 0);
		for (int i = 0; i < nonRepeaters; i++)
		{
			response.add(next(request.get(i).getOid()));
		}
		OID[] last = new OID[request.size() - nonRepeaters];
		for (int i = 0; i < last.length; i++)
		{
			last[i] = request.get(nonRepeaters + i).getOid();
		}
		// This stub stops the repetitions at a count of MAX_BINDINGS bindings, where RFC 3416 has
		// the agent trim a GetBulk response by its encoded size against the maximum message size.
		for (int round = 0; round < repetitions && last.length > 0 && response.size() + last.length <= MAX_BINDINGS; round++)
		{
			boolean allEnded = true;
			for (int i = 0; i < last.length; i++)
			{
				VariableBinding binding = next(last[i]);
				response.add(binding);
				last[i] = binding.getOid();
				allEnded &= binding.getVariable().equals(Null.endOfMibView);
			}
			if (allEnded)
			{
				break;
			}
		}
	}

	private VariableBinding next(OID oid)
	{
		Map.Entry<OID, Variable> entry = values.higherEntry(oid);
		return entry == null ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(entry.getKey(), entry.getValue());
	}
}
