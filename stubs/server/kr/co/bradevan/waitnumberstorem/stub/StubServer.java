// Stand-in for the waiting-number service's REST server (and its SMS gateway and push service): JDK HttpServer on 127.0.0.1, state in memory, seeded from stub-server-data.txt.
package kr.co.bradevan.waitnumberstorem.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.bradevan.waitnumberstorem.common.CommonConstant;

/**
 * POST /waitingRest/controller/method takes the app's JSON (or multipart) body and answers JSON;
 * GET /push/name serves an uploaded notice image. Every entry belongs to one merchantId, and
 * "today" is the server's date.
 */
public class StubServer
{
	private static final String REST = "/waitingRest/";
	private static final String PUSH = "/push/";
	private static final String[] USER_FIELDS = {"idWaitingUsers", "userName", "qrCode", "phoneNumber", "numberWaiting", "companion", "admissionYn", "nextTurnYn", "activateYn", "registerDate", "modifyDate"};
	private static final String[] EVENT_FIELDS = {"idWaitingEvents", "merchantId", "companyName", "subject", "content", "imageFileUrl", "registerDate"};
	private static final String[] REVIEW_FIELDS = {"memberId", "registerDate", "evaluation", "content"};

	private final HttpServer http;
	private final Random random = new Random();
	private String firstMerchantId;
	// merchantId -> password, name, companyName, additionalNoti
	private final Map<String, Map<String, String>> merchants = new LinkedHashMap<String, Map<String, String>>();
	private final List<Map<String, Object>> reviews = new ArrayList<Map<String, Object>>();
	// waiting entries in registration order, and the admitted ones in admission order
	private final List<Map<String, String>> users = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> admitted = new ArrayList<Map<String, String>>();
	// notices, newest first, and the uploaded images by name
	private final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	// the SMS gateway's last code per phone number
	private final Map<String, String> codes = new HashMap<String, String>();
	private int lastId;

	private StubServer() throws IOException
	{
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext(REST, this::handle);
		http.createContext(PUSH, this::handle);
		seed();
	}

	/** Starts on an ephemeral port of 127.0.0.1 and points CommonConstant's addresses at it. */
	public static StubServer start()
	{
		try
		{
			StubServer server = new StubServer();
			server.http.start();
			String base = "http://127.0.0.1:" + server.http.getAddress().getPort();
			CommonConstant.serverNames = base + "/waitingRest";
			CommonConstant.eventImgDomain = base + PUSH;
			System.out.println("[stub server] " + CommonConstant.serverNames + "  merchant id: " + server.merchantId() + "  password: " + server.password());
			return server;
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void stop()
	{
		http.stop(0);
	}

	public String merchantId()
	{
		return firstMerchantId;
	}

	public synchronized String password()
	{
		return merchants.get(firstMerchantId).get("password");
	}

	public synchronized String lastCode(String phoneNumber)
	{
		return codes.get(phoneNumber);
	}

	private void seed() throws IOException
	{
		InputStream in = StubServer.class.getResourceAsStream("/stub-server-data.txt");
		if (in == null)
		{
			throw new IOException("stub-server-data.txt is not on the class path");
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null; )
		{
			String[] f = line.split("\t");
			if (f[0].equals("merchant"))
			{
				Map<String, String> m = new HashMap<String, String>();
				m.put("password", f[2]);
				m.put("name", f[3]);
				m.put("companyName", f[4]);
				merchants.put(f[1], m);
				if (firstMerchantId == null)
				{
					firstMerchantId = f[1];
				}
			}
			else if (f[0].equals("review"))
			{
				Map<String, Object> r = new HashMap<String, Object>();
				r.put("merchantId", f[1]);
				r.put("memberId", f[2]);
				r.put("registerDate", f[3]);
				r.put("evaluation", Double.valueOf(f[4]));
				r.put("content", f[5]);
				reviews.add(r);
			}
		}
		reader.close();
	}

	private synchronized void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		byte[] reply = null;
		int status = 404;
		try
		{
			if (path.startsWith(PUSH))
			{
				reply = images.get(path.substring(PUSH.length()));
				if (reply != null)
				{
					ex.getResponseHeaders().set("Content-Type", String.valueOf(URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(reply))));
				}
			}
			else
			{
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				Map<String, String> q = type.startsWith("multipart/form-data") ? multipart(body, type) : Json.read(new String(body, StandardCharsets.UTF_8));
				Object answer = answer(path.substring(REST.length()), q);
				if (answer != null)
				{
					reply = Json.write(answer).getBytes(StandardCharsets.UTF_8);
					ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				}
			}
			status = reply == null ? 404 : 200;
		}
		catch (RuntimeException e)
		{
			System.out.println("[stub server] bad request to " + path + ": " + e);
			status = 400;
		}
		ex.sendResponseHeaders(status, reply == null ? -1 : reply.length);
		if (reply != null)
		{
			ex.getResponseBody().write(reply);
		}
		ex.close();
	}

	/** The answer to one call, or null when there is no such call or no such record (404). */
	private Object answer(String call, Map<String, String> q)
	{
		String m = text(q, "merchantId");
		Map<String, String> merchant = merchants.get(m);
		switch (call)
		{
		case "waitingCertificationController/requestCertification":
		{
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(text(q, "phoneNumber"), code);
			// The certification code is only printed to standard output and kept in codes, so no
			// text message reaches the phone. lastCode returns the code stored for that number,
			// and requestAdmission checks against it.
			System.out.println("[SMS gateway] to " + text(q, "phoneNumber") + ": certification code " + code);
			return result(true, "SUCCESS");
		}
		case "waitingCertificationController/requestAdmission":
			return result(text(q, "certificationNumber").equals(codes.get(text(q, "phoneNumber"))), "SUCCESS_ADMISSION");
		case "waitingMerchantController/login":
			return object("totalCount", merchant != null && merchant.get("password").equals(text(q, "password")) ? 1 : 0);
		case "waitingMerchantController/selectMerchantInformation":
			return merchant == null ? null : object("name", merchant.get("name"), "companyName", merchant.get("companyName"));
		case "waitingMerchantController/updateAdditionalNoti":
			if (merchant == null)
			{
				return null;
			}
			merchant.put("additionalNoti", text(q, "additionalNoti"));
			return object("additionalNoti", merchant.get("additionalNoti"));
		case "waitingUserController/registerUser":
		{
			Map<String, String> u = new HashMap<String, String>();
			for (String f : new String[] {"merchantId", "userName", "phoneNumber", "qrCode", "companion", "nextTurnYn"})
			{
				u.put(f, text(q, f));
			}
			int number = 1;
			for (Map<String, String> other : users)
			{
				number += isToday(other, m) ? 1 : 0;
			}
			String now = now();
			u.put("idWaitingUsers", String.valueOf(++lastId));
			u.put("numberWaiting", String.valueOf(number));
			u.put("admissionYn", "N");
			u.put("activateYn", "Y");
			u.put("registerDate", now);
			u.put("modifyDate", now);
			users.add(u);
			return result(true, "SUCCESS");
		}
		case "waitingUserController/selectDuplicationUser":
		{
			int count = 0;
			for (Map<String, String> u : waitingList(m))
			{
				for (String f : new String[] {"userName", "phoneNumber", "qrCode"})
				{
					if (!text(q, f).isEmpty() && text(q, f).equals(u.get(f)))
					{
						count++;
						break;
					}
				}
			}
			return object("totalCount", count);
		}
		case "waitingUserController/selectUserTotalCount":
			return object("totalCount", waitingList(m).size());
		case "waitingUserController/selectUserList":
			return pick(waitingList(m), USER_FIELDS);
		case "waitingUserController/selectRegisterTeamAndUser":
		{
			// persons: companion is the party size picked at registration
			int teams = 0;
			int persons = 0;
			for (Map<String, String> u : users)
			{
				if (isToday(u, m) && u.get("activateYn").equals("Y"))
				{
					teams++;
					persons += u.get("companion").matches("\\d+") ? Integer.parseInt(u.get("companion")) : 0;
				}
			}
			return object("registerTeamCount", teams, "registerPersonCount", persons);
		}
		case "waitingUserController/selectRecentAdmissionUserList":
		case "waitingUserController/selectTodayAdmissionUserList":
		{
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> u : admitted)
			{
				if (isToday(u, m))
				{
					list.add(u);
				}
			}
			return pick(list, USER_FIELDS);
		}
		case "waitingUserController/updateUserAdmissionYn":
		{
			Map<String, String> u = waiting(m, text(q, "idWaitingUsers"));
			if (u != null)
			{
				admit(u);
			}
			return result(u != null, "SUCCESS");
		}
		case "waitingUserController/updateUserAdmissionYnAndUserNextTurnYn":
		{
			Map<String, String> u = waiting(m, text(q, "idWaitingUsersAdmissionYn"));
			Map<String, String> next = waiting(m, text(q, "idWaitingUsersNextTurnYn"));
			if (u == null || next == null)
			{
				return result(false, "");
			}
			admit(u);
			nextTurn(next);
			if (!text(q, "additionalNotiUserId").isEmpty())
			{
				// The additional notice is only printed to standard output, so no push message
				// reaches a device. When additionalNotiUserId is empty, nothing is printed.
				System.out.println("[push service] to waiting entry " + text(q, "additionalNotiUserId") + ": additional notice, " + text(q, "additionalNotiUserTurn") + " turns to go");
			}
			return result(true, "SUCCESS");
		}
		case "waitingUserController/updateDeactivateUser":
		{
			Map<String, String> u = waiting(m, text(q, "idWaitingUsers"));
			if (u != null)
			{
				cancel(u);
			}
			return result(u != null, "SUCCESS");
		}
		case "waitingUserController/updateDeactivateUserAndUserNextTurnYn":
		{
			Map<String, String> u = waiting(m, text(q, "idWaitingUserDeactivateYn"));
			Map<String, String> next = waiting(m, text(q, "idWaitingUsersNextTurnYn"));
			if (u == null || next == null)
			{
				return result(false, "");
			}
			cancel(u);
			nextTurn(next);
			return result(true, "SUCCESS");
		}
		case "waitingEventController/registerEvent":
		case "waitingEventController/registerEventWithImage":
		{
			Map<String, String> e = new HashMap<String, String>();
			for (String f : new String[] {"merchantId", "subject", "content", "imageFileUrl"})
			{
				e.put(f, text(q, f));
			}
			e.put("idWaitingEvents", String.valueOf(++lastId));
			e.put("companyName", merchant == null ? "" : merchant.get("companyName"));
			e.put("registerDate", now());
			if (q.containsKey("file"))
			{
				String name = lastId + "_" + text(q, "file.filename").replaceAll("[^A-Za-z0-9._-]", "_");
				images.put(name, q.get("file").getBytes(StandardCharsets.ISO_8859_1));
				e.put("imageFileUrl", name);
			}
			events.add(0, e);
			return result(true, "SUCCESS");
		}
		case "waitingEventController/selectMerchantEventList":
		case "waitingEventController/selectEventInformation":
		{
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> e : events)
			{
				if (e.get("merchantId").equals(m) && (call.endsWith("List") || e.get("idWaitingEvents").equals(text(q, "idWaitingEvents"))))
				{
					list.add(e);
				}
			}
			list = pick(list, EVENT_FIELDS);
			return call.endsWith("List") ? list : list.isEmpty() ? null : list.get(0);
		}
		case "waitingMemberRecommendationController/selectMerchantRecommendationList":
			return pick(reviewsOf(m), REVIEW_FIELDS);
		case "waitingRecommendationController/selectRecommendationInformation":
		{
			double total = 0;
			List<Map<String, Object>> list = reviewsOf(m);
			for (Map<String, Object> r : list)
			{
				total += (Double) r.get("evaluation");
			}
			double average = list.isEmpty() ? 0 : Math.round(total * 10 / list.size()) / 10.0;
			return object("companyName", merchant == null ? "" : merchant.get("companyName"), "totalEvaluation", total, "totalMember", list.size(), "averageEvaluation", average);
		}
		default:
			return null;
		}
	}

	private static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String text(Map<String, String> q, String key)
	{
		String value = q.get(key);
		return value == null ? "" : value;
	}

	private static boolean isToday(Map<String, String> u, String merchantId)
	{
		return u.get("merchantId").equals(merchantId) && u.get("registerDate").startsWith(now().substring(0, 10));
	}

	/** Today's entries of the shop that still wait (active, not admitted), in number order. */
	private List<Map<String, String>> waitingList(String merchantId)
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> u : users)
		{
			if (isToday(u, merchantId) && u.get("activateYn").equals("Y") && u.get("admissionYn").equals("N"))
			{
				list.add(u);
			}
		}
		return list;
	}

	private Map<String, String> waiting(String merchantId, String id)
	{
		for (Map<String, String> u : waitingList(merchantId))
		{
			if (u.get("idWaitingUsers").equals(id))
			{
				return u;
			}
		}
		return null;
	}

	private void admit(Map<String, String> u)
	{
		u.put("admissionYn", "Y");
		u.put("nextTurnYn", "N");
		u.put("modifyDate", now());
		admitted.add(u);
	}

	private void cancel(Map<String, String> u)
	{
		u.put("activateYn", "N");
		u.put("admissionYn", "N");
		u.put("nextTurnYn", "N");
		u.put("modifyDate", now());
	}

	private void nextTurn(Map<String, String> u)
	{
		u.put("nextTurnYn", "Y");
		u.put("modifyDate", now());
	}

	private List<Map<String, Object>> reviewsOf(String merchantId)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : reviews)
		{
			if (r.get("merchantId").equals(merchantId))
			{
				list.add(r);
			}
		}
		return list;
	}

	/** Copies of the records holding only the given fields, in that order. */
	private static <T> List<Map<String, T>> pick(List<Map<String, T>> records, String[] fields)
	{
		List<Map<String, T>> list = new ArrayList<Map<String, T>>();
		for (Map<String, T> r : records)
		{
			Map<String, T> copy = new LinkedHashMap<String, T>();
			for (String f : fields)
			{
				copy.put(f, r.get(f));
			}
			list.add(copy);
		}
		return list;
	}

	private static Map<String, Object> object(Object... keysAndValues)
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int k = 0; k < keysAndValues.length; k += 2)
		{
			map.put((String) keysAndValues[k], keysAndValues[k + 1]);
		}
		return map;
	}

	private static Map<String, Object> result(boolean ok, String success)
	{
		return object("result", ok ? success : "FAIL");
	}

	/**
	 * Reads a multipart/form-data body. Text parts are decoded with their charset (UTF-8 when none
	 * is named); a file part is kept as ISO-8859-1 text (one char per byte) under its field name,
	 * with its file name under name + ".filename".
	 */
	private static Map<String, String> multipart(byte[] body, String type)
	{
		Map<String, String> q = new HashMap<String, String>();
		String boundary = "--" + header(type, "boundary=\"?([^\";]+)");
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int at = s.indexOf(boundary);
		while (at >= 0 && !s.startsWith("--", at + boundary.length()))
		{
			int start = s.indexOf("\r\n", at) + 2;
			int end = s.indexOf("\r\n" + boundary, start);
			int split = s.indexOf("\r\n\r\n", start);
			String head = s.substring(start, split);
			String data = s.substring(split + 4, end);
			String name = header(head, "(?i)[; ]name=\"([^\"]*)\"");
			String fileName = header(head, "(?i)filename=\"([^\"]*)\"");
			if (fileName != null)
			{
				q.put(name, data);
				q.put(name + ".filename", fileName);
			}
			else
			{
				String charset = header(head, "(?i)charset=([^\\s;]+)");
				q.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), Charset.forName(charset == null ? "UTF-8" : charset)));
			}
			at = end + 2;
		}
		return q;
	}

	private static String header(String text, String regex)
	{
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group(1) : null;
	}
}
