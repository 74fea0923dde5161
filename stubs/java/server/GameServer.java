/*
 * Every request goes through handle, which reads the body and then answers under the server's
 * lock, so the in-memory maps see one request at a time. A method other than POST gives 405, a
 * BadRequest (an unparsable body, or a missing player key, save or replay) gives 400 with its
 * message, a null answer (an unknown type, or no save or match found) gives 404, and any other
 * exception gives 500. Most handlers call player, which creates an unknown key's player, named
 * Goose with a fresh recovery code, and stamps the time behind the online flags. A versus round
 * takes three calls in order. find_match records the match, charges the buy-in and picks other
 * players' latest replays. submit_replay stores the run and raises the map record only when it
 * belongs to that player's own match in a mode of 0 or above, and finish_match scores the match
 * once against its opponents and returns the cached result on repeats.
 */
package server;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.renneno.tap.tap.goose.premium.json.JEvent;
import com.renneno.tap.tap.goose.premium.json.JMap;
import com.renneno.tap.tap.goose.premium.json.JSaveState;
import com.renneno.tap.tap.goose.premium.json.JVersusReplay;
import com.renneno.tap.tap.goose.premium.json.communication.JChangeNameRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JChangeNameResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JFindMatchRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JFindMatchResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JFinishMatchRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JFinishMatchResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JGetMapRankingRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JGetMapRankingResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JGetRankingRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JGetRankingResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JGetVersusRankingRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JGetVersusRankingResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JGetVersusRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JGetVersusResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JRecoverSaveRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JSaveStateResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JSaveStateUpload;
import com.renneno.tap.tap.goose.premium.json.communication.JSubmitReplayRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JSubmitReplayResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.ToIntFunction;

/**
 * A stand-in for the game server, for local runs and tests; not the real service. It listens on
 * 127.0.0.1 and answers {@code POST <url>/<type>} for the ten request types that RequestSender sends
 * (upload_save, recover_save, change_name, get_ranking, get_versus, get_versus_map_ranking,
 * get_versus_ranking, find_match, submit_replay, finish_match). The body is the request class's JSON
 * and the answer the response class's JSON, both written with libGDX Json from the classes in
 * json/communication. Players, saves, names, maps, replays and matches live in memory only and are
 * gone when it stops. It confirms no purchase receipt: receipts_new is always empty, has_no_ads
 * always false, and lives only come from the uploaded save and versus prizes.
 *
 * Start: {@code new GameServer(port).start()} (port 0 = any free one), then {@link #getUrl()}; or
 * run its main with the port as argument.
 */
public class GameServer {
	/** The save/protocol version this stand-in answers with (the client's own is 12). */
	static final int VERSION = 12;
	static final int START_ELO = 1000;
	/** A player counts as online when the server heard from them within this time. */
	static final long ONLINE_MS = 5 * 60 * 1000L;

	/** One player, by player key. */
	static class Player {
		String pk;
		String pkAuth;
		String name;
		String recoveryCode;
		JSaveState save;
		int lives;
		int elo = START_ELO;
		int eloBest = START_ELO;
		int medals;
		int matches;
		/** Per match mode 0..2 (1v1..1v3) at index mode + 1: matches played and won. */
		int[] played = new int[4];
		int[] won = new int[4];
		long lastSeen;
	}

	/** One versus match handed out by find_match. */
	static class Match {
		String mi;
		String pk;
		long seed;
		int mode;
		int eloBefore;
		List<JVersusReplay> opponents = new ArrayList<>();
		int meters = -1;
		boolean finished;
		JFinishMatchResponse result;
	}

	private final int port;
	private HttpServer http;
	private final Json json = new Json();
	private final Random random = new Random();

	private final Map<String, Player> players = new LinkedHashMap<>();
	/** Keys of deleted accounts: their uploads are answered "deleted". */
	private final List<String> deleted = new ArrayList<>();
	private final List<JMap> maps = new ArrayList<>();
	/** Versus replays by map seed, in the order they were submitted. */
	private final Map<Long, List<JVersusReplay>> replays = new LinkedHashMap<>();
	/** Best meters by map seed, then by player key. */
	private final Map<Long, Map<String, Integer>> mapRecords = new LinkedHashMap<>();
	private final Map<String, Match> matches = new LinkedHashMap<>();

	public GameServer(int port) {
		this.port = port;
		json.setOutputType(JsonWriter.OutputType.json);
		json.setIgnoreUnknownFields(true);
		maps.add(newMap("Meadow", "Classic run.", "default", 85319301L, 5, 2, 3, 0, 0, false));
		maps.add(newMap("Rocket Mix", "Rockets and pipes.", "special_mix_1", 85319302L, 8, 2, 3, 1050, 0, true));
		maps.add(newMap("Lone Goose", "No second chances.", "default", 85319303L, 12, 3, 1, 1100, 3, false));
	}

	private static JMap newMap(String name, String info, String type, long seed, int base, int increase, int lives,
			int eloRequired, int medalsRequired, boolean isNew) {
		JMap map = new JMap();
		map.setName(name);
		map.setInfo(info);
		map.setType(type);
		map.setSeed(seed);
		map.setPcg_version(1);
		map.setDifficulty_level_base(base);
		map.setDifficulty_level_increase(increase);
		map.setLives_start(lives);
		map.setElo_required(eloRequired);
		map.setMedals_required(medalsRequired);
		map.setIs_new(isNew);
		// Modes 1v1, 1v2, 1v3 as the client numbers them (0, 1, 2) and practice (-1); each per-mode array has one entry per mode.
		map.setModes_available(new int[] {0, 1, 2, -1});
		map.setBuy_in_geese(new int[] {1, 2, 3, 0});
		map.setBuy_in_ads(new boolean[] {true, true, true, true});
		map.setPrice_geese(new int[] {2, 4, 6, 0});
		map.setPrice_medals(new int[] {1, 2, 3, 0});
		return map;
	}

	public GameServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
		return this;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("Game server stand-in at " + server.getUrl());
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			String path = exchange.getRequestURI().getPath();
			String type = path.substring(path.lastIndexOf('/') + 1);
			String body = read(exchange.getRequestBody());
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
				answer = "";
			} else {
				synchronized (this) {
					answer = answer(type, body);
				}
				if (answer == null) {
					status = 404;
					answer = "";
				}
			}
		} catch (BadRequest ex) {
			status = 400;
			answer = ex.getMessage();
		} catch (Exception ex) {
			ex.printStackTrace();
			status = 500;
			answer = "";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	static class BadRequest extends RuntimeException {
		BadRequest(String message) {
			super(message);
		}
	}

	private <T> T parse(Class<T> type, String body) {
		T request;
		try {
			request = json.fromJson(type, body);
		} catch (Exception ex) {
			throw new BadRequest("bad json");
		}
		if (request == null) throw new BadRequest("no body");
		return request;
	}

	/** The answer's body for one request, or null for an unknown type or nothing found. */
	String answer(String type, String body) {
		switch (type) {
			case "upload_save": return uploadSave(parse(JSaveStateUpload.class, body));
			case "recover_save": return recoverSave(parse(JRecoverSaveRequest.class, body));
			case "change_name": return changeName(parse(JChangeNameRequest.class, body));
			case "get_ranking": return getRanking(parse(JGetRankingRequest.class, body));
			case "get_versus": return getVersus(parse(JGetVersusRequest.class, body));
			case "get_versus_map_ranking": return getMapRanking(parse(JGetMapRankingRequest.class, body));
			case "get_versus_ranking": return getVersusRanking(parse(JGetVersusRankingRequest.class, body));
			case "find_match": return findMatch(parse(JFindMatchRequest.class, body));
			case "submit_replay": return submitReplay(parse(JSubmitReplayRequest.class, body));
			case "finish_match": return finishMatch(parse(JFinishMatchRequest.class, body));
			default: return null;
		}
	}

	private Player player(String pk) {
		if (pk == null) throw new BadRequest("no pk");
		Player player = players.get(pk);
		if (player == null) {
			player = new Player();
			player.pk = pk;
			player.name = "Goose";
			player.recoveryCode = newRecoveryCode();
			players.put(pk, player);
		}
		player.lastSeen = System.currentTimeMillis();
		return player;
	}

	private String newRecoveryCode() {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 8; i++) code.append(letters.charAt(random.nextInt(letters.length())));
			boolean used = false;
			for (Player p : players.values()) used |= code.toString().equals(p.recoveryCode);
			if (!used) return code.toString();
		}
	}

	// ---------------------------------------------------------------- saves and names

	private String uploadSave(JSaveStateUpload request) {
		JSaveState save = request.getSave();
		if (save == null || save.getPk() == null) throw new BadRequest("no save");
		String pk = save.getPk();
		if (deleted.contains(pk)) return "deleted";
		if (save.getEvents() != null) {
			for (JEvent event : save.getEvents()) {
				if ("delete_account".equals(event.getType())) {
					players.remove(pk);
					deleted.add(pk);
					for (Map<String, Integer> records : mapRecords.values()) records.remove(pk);
					for (List<JVersusReplay> list : replays.values()) list.removeIf(r -> pk.equals(ownerOf(r)));
					return "deleted";
				}
			}
		}
		Player player = player(pk);
		JSaveStateResponse response = new JSaveStateResponse();
		response.setCurrent_server_time(System.currentTimeMillis());
		response.setHas_no_ads(false);
		response.setReceipts_new(new ArrayList<JEvent>());
		response.setVersion(VERSION);
		if (player.pkAuth != null && !player.pkAuth.equals(save.getPk_auth())) {
			// The account was recovered on another device, which holds the new pk_auth.
			response.setRecovery_code("-");
			response.setName(player.name);
			response.setLives_p(save.getLives());
			response.setPlayer_rank(-1);
			return json.toJson(response, JSaveStateResponse.class);
		}
		player.pkAuth = save.getPk_auth();
		if (player.save == null && save.getName() != null && !save.getName().isEmpty()) player.name = save.getName();
		player.save = save;
		player.lives = save.getLives();
		response.setRecovery_code(player.recoveryCode);
		response.setName(player.name);
		response.setLives_p(player.lives);
		response.setPlayer_rank(rankOf(levelRanking(), pk));
		return json.toJson(response, JSaveStateResponse.class);
	}

	private String recoverSave(JRecoverSaveRequest request) {
		String code = request.getRecovery_code();
		if (code == null) return null;
		for (Player player : players.values()) {
			if (player.save != null && code.trim().equalsIgnoreCase(player.recoveryCode)) {
				// The device that recovers gets a new pk_auth; the old device's next upload is
				// answered with recovery code "-".
				player.pkAuth = UUID.randomUUID().toString();
				player.save.setPk_auth(player.pkAuth);
				player.save.setRecovery_code(player.recoveryCode);
				player.save.setName(player.name);
				player.lastSeen = System.currentTimeMillis();
				return json.toJson(player.save, JSaveState.class);
			}
		}
		return null;
	}

	private String changeName(JChangeNameRequest request) {
		Player player = player(request.getPk());
		String name = request.getName() == null ? "" : request.getName().trim();
		JChangeNameResponse response = new JChangeNameResponse();
		response.setName(name);
		if (name.isEmpty() || name.length() > 16 || !name.matches("[\\p{L}\\p{N} _.\\-]+")) {
			response.setResult(2);
		} else if (nameUsed(name, player)) {
			response.setResult(1);
		} else {
			player.name = name;
			if (player.save != null) player.save.setName(name);
			response.setResult(0);
		}
		return json.toJson(response, JChangeNameResponse.class);
	}

	private boolean nameUsed(String name, Player self) {
		for (Player p : players.values()) {
			if (p != self && name.equalsIgnoreCase(p.name)) return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- rankings

	/** The players of one ranking, best first. */
	private List<Player> ranking(List<Player> entries, ToIntFunction<Player> score) {
		entries.sort(Comparator.comparingInt(score).reversed());
		return entries;
	}

	private List<Player> levelRanking() {
		List<Player> entries = new ArrayList<>();
		for (Player p : players.values()) if (p.save != null) entries.add(p);
		return ranking(entries, p -> p.save.getLvl_ranking());
	}

	private List<Player> versusRanking() {
		List<Player> entries = new ArrayList<>();
		for (Player p : players.values()) if (p.matches > 0) entries.add(p);
		return ranking(entries, p -> p.elo);
	}

	private List<Player> mapRanking(long seed) {
		Map<String, Integer> records = mapRecords.getOrDefault(seed, Map.of());
		List<Player> entries = new ArrayList<>();
		for (String pk : records.keySet()) if (players.containsKey(pk)) entries.add(players.get(pk));
		return ranking(entries, p -> records.get(p.pk));
	}

	/** The player's rank (0 is best, as the client counts; it shows rank + 1) in the list, or -1. */
	private static int rankOf(List<Player> list, String pk) {
		for (int i = 0; i < list.size(); i++) if (list.get(i).pk.equals(pk)) return i;
		return -1;
	}

	/**
	 * The ranks one page shows: type 0 is the ranks from start to end (rank numbers, clamped to the
	 * list); type 1 is a page of the same size around the player. Returns {first, last} (0-based
	 * ranks, inclusive) or null when the page is empty.
	 */
	private static int[] page(int size, int type, int start, int end, int playerRank) {
		int count = Math.max(1, end - start + 1);
		int first;
		int last;
		if (type == 1) {
			if (playerRank < 0) return null;
			first = Math.max(0, playerRank - count / 2);
			last = Math.min(size - 1, first + count - 1);
			first = Math.max(0, last - count + 1);
		} else {
			first = Math.max(0, start);
			last = Math.min(size - 1, end);
		}
		return first > last ? null : new int[] {first, last};
	}

	private boolean online(Player p) {
		return System.currentTimeMillis() - p.lastSeen < ONLINE_MS;
	}

	private String getRanking(JGetRankingRequest request) {
		player(request.getPk());
		List<Player> list = levelRanking();
		int playerRank = rankOf(list, request.getPk());
		JGetRankingResponse response = new JGetRankingResponse();
		response.setRequest_type(request.getType());
		response.setPlayer_rank(playerRank);
		int[] page = page(list.size(), request.getType(), request.getRank_start(), request.getRank_end(), playerRank);
		if (page != null) {
			int n = page[1] - page[0] + 1;
			int[] ranks = new int[n];
			String[] names = new String[n];
			int[] lvls = new int[n];
			boolean[] on = new boolean[n];
			for (int i = 0; i < n; i++) {
				Player p = list.get(page[0] + i);
				ranks[i] = page[0] + i;
				names[i] = p.name;
				lvls[i] = p.save.getLvl_ranking();
				on[i] = online(p);
			}
			response.setRanks(ranks);
			response.setNames(names);
			response.setLvls(lvls);
			response.setOn(on);
			response.setListEndReachedTop(page[0] == 0);
			response.setListEndReachedBottom(page[1] == list.size() - 1);
		}
		return json.toJson(response, JGetRankingResponse.class);
	}

	private String getVersusRanking(JGetVersusRankingRequest request) {
		player(request.getPk());
		List<Player> list = versusRanking();
		int playerRank = rankOf(list, request.getPk());
		JGetVersusRankingResponse response = new JGetVersusRankingResponse();
		response.setRequest_type(request.getType());
		response.setRequest_sort(request.getSort());
		response.setPlayer_rank(playerRank);
		int[] page = page(list.size(), request.getType(), request.getRank_start(), request.getRank_end(), playerRank);
		if (page != null) {
			int n = page[1] - page[0] + 1;
			int[] ranks = new int[n];
			String[] names = new String[n];
			int[] elos = new int[n];
			int[] medals = new int[n];
			boolean[] on = new boolean[n];
			float[][] winrates = new float[3][n];
			for (int i = 0; i < n; i++) {
				Player p = list.get(page[0] + i);
				ranks[i] = page[0] + i;
				names[i] = p.name;
				elos[i] = p.elo;
				medals[i] = p.medals;
				on[i] = online(p);
				for (int mode = 1; mode <= 3; mode++) {
					winrates[mode - 1][i] = p.played[mode] == 0 ? -1f : p.won[mode] / (float) p.played[mode];
				}
			}
			response.setRanks(ranks);
			response.setNames(names);
			response.setElos(elos);
			response.setMedals(medals);
			response.setOn(on);
			response.setWinrates_1v1(winrates[0]);
			response.setWinrates_1v2(winrates[1]);
			response.setWinrates_1v3(winrates[2]);
			response.setListEndReachedTop(page[0] == 0);
			response.setListEndReachedBottom(page[1] == list.size() - 1);
		}
		return json.toJson(response, JGetVersusRankingResponse.class);
	}

	/** Fills a map ranking page: {ranks, names, meters, player rank, top reached, bottom reached}. */
	private Object[] mapPage(long seed, int type, int start, int end, String pk) {
		List<Player> list = mapRanking(seed);
		Map<String, Integer> records = mapRecords.getOrDefault(seed, Map.of());
		int playerRank = rankOf(list, pk);
		int[] page = page(list.size(), type, start, end, playerRank);
		if (page == null) return new Object[] {null, null, null, playerRank, false, false};
		int n = page[1] - page[0] + 1;
		int[] ranks = new int[n];
		String[] names = new String[n];
		int[] meters = new int[n];
		for (int i = 0; i < n; i++) {
			Player p = list.get(page[0] + i);
			ranks[i] = page[0] + i;
			names[i] = p.name;
			meters[i] = records.get(p.pk);
		}
		return new Object[] {ranks, names, meters, playerRank, page[0] == 0, page[1] == list.size() - 1};
	}

	private String getMapRanking(JGetMapRankingRequest request) {
		player(request.getPk());
		Object[] page = mapPage(request.getMap_seed(), request.getMap_ranking_type(), request.getRank_start(),
				request.getRank_end(), request.getPk());
		JGetMapRankingResponse response = new JGetMapRankingResponse();
		response.setMap_ranking_type(request.getMap_ranking_type());
		response.setRanking_ranks((int[]) page[0]);
		response.setRanking_names((String[]) page[1]);
		response.setRanking_meters((int[]) page[2]);
		response.setRanking_player_rank((Integer) page[3]);
		response.setRanking_listEndReachedTop((Boolean) page[4]);
		response.setRanking_listEndReachedBottom((Boolean) page[5]);
		return json.toJson(response, JGetMapRankingResponse.class);
	}

	private String getVersus(JGetVersusRequest request) {
		Player player = player(request.getPk());
		JGetVersusResponse response = new JGetVersusResponse();
		response.setMaps(maps.toArray(new JMap[0]));
		response.setPlayer_elo(player.elo);
		response.setPlayer_elo_best(player.eloBest);
		response.setPlayer_medals(player.medals);
		response.setVersus_rank(rankOf(versusRanking(), player.pk));
		long seed = maps.get(0).getSeed();
		for (JMap map : maps) if (map.getSeed() == request.getMap_selected_last()) seed = map.getSeed();
		Object[] page = mapPage(seed, request.getMap_ranking_type(), request.getRank_start(), request.getRank_end(),
				player.pk);
		response.setMap_ranking_type(request.getMap_ranking_type());
		response.setRanking_ranks((int[]) page[0]);
		response.setRanking_names((String[]) page[1]);
		response.setRanking_meters((int[]) page[2]);
		response.setRanking_player_rank((Integer) page[3]);
		response.setRanking_listEndReachedTop((Boolean) page[4]);
		response.setRanking_listEndReachedBottom((Boolean) page[5]);
		return json.toJson(response, JGetVersusResponse.class);
	}

	// ---------------------------------------------------------------- versus matches

	private JMap map(long seed) {
		for (JMap map : maps) if (map.getSeed() == seed) return map;
		return null;
	}

	private static int modeIndex(JMap map, int mode) {
		int[] modes = map.getModes_available();
		for (int i = 0; i < modes.length; i++) if (modes[i] == mode) return i;
		return -1;
	}

	/** Replays are stored with the match id as uuid; the match says whose it is. */
	private String ownerOf(JVersusReplay replay) {
		Match match = matches.get(replay.getUuid());
		return match == null ? null : match.pk;
	}

	private String findMatch(JFindMatchRequest request) {
		Player player = player(request.getPk());
		Match match = new Match();
		match.mi = UUID.randomUUID().toString();
		match.pk = player.pk;
		match.seed = request.getSeed();
		match.mode = request.getMatch_mode();
		match.eloBefore = player.elo;
		JMap map = map(match.seed);
		int index = map == null ? -1 : modeIndex(map, match.mode);
		if (index >= 0) player.lives = Math.max(0, player.lives - map.getBuy_in_geese()[index]);
		// Up to match_mode + 1 opponents: the latest replay of each other player on this map.
		Array<JVersusReplay> chosen = new Array<>();
		List<String> owners = new ArrayList<>();
		List<JVersusReplay> onMap = replays.getOrDefault(match.seed, List.of());
		for (int i = onMap.size() - 1; i >= 0 && chosen.size < Math.max(0, match.mode + 1); i--) {
			JVersusReplay replay = onMap.get(i);
			String owner = ownerOf(replay);
			if (owner == null || owner.equals(player.pk) || owners.contains(owner)) continue;
			owners.add(owner);
			chosen.add(replay);
			match.opponents.add(replay);
		}
		matches.put(match.mi, match);
		JFindMatchResponse response = new JFindMatchResponse();
		response.setMatch_mode(match.mode);
		response.setMi(match.mi);
		response.setSeed(match.seed);
		response.setVersus_replays(chosen);
		return json.toJson(response, JFindMatchResponse.class);
	}

	private String submitReplay(JSubmitReplayRequest request) {
		Player player = player(request.getPk());
		JVersusReplay replay = request.getReplay();
		if (replay == null) throw new BadRequest("no replay");
		long seed = replay.getSeed();
		Map<String, Integer> records = mapRecords.computeIfAbsent(seed, s -> new LinkedHashMap<>());
		int rankOld = rankOf(mapRanking(seed), player.pk);
		Integer recordOld = records.get(player.pk);
		JSubmitReplayResponse response = new JSubmitReplayResponse();
		response.setMeters_now(replay.getMeters());
		response.setMeters_record_old(recordOld == null ? 0 : recordOld);
		response.setMap_rank_old(rankOld);
		Match match = replay.getUuid() == null ? null : matches.get(replay.getUuid());
		if (match != null && match.pk.equals(player.pk)) match.meters = replay.getMeters();
		// Practice runs (mode -1) and runs outside a match are neither ranked nor handed out.
		if (request.getMatch_mode() >= 0 && match != null && match.pk.equals(player.pk)) {
			if (replay.getName() == null) replay.setName(player.name);
			replay.setElo(player.elo);
			replays.computeIfAbsent(seed, s -> new ArrayList<>()).add(replay);
			if (recordOld == null || replay.getMeters() > recordOld) records.put(player.pk, replay.getMeters());
		}
		response.setMap_rank_new(rankOf(mapRanking(seed), player.pk));
		return json.toJson(response, JSubmitReplayResponse.class);
	}

	private String finishMatch(JFinishMatchRequest request) {
		Player player = player(request.getPk());
		Match match = request.getMi() == null ? null : matches.get(request.getMi());
		if (match == null || !match.pk.equals(player.pk)) return null;
		if (match.finished) return json.toJson(match.result, JFinishMatchResponse.class);
		int own = Math.max(0, match.meters);
		int best = -1;
		double eloDelta = 0;
		for (JVersusReplay opponent : match.opponents) {
			best = Math.max(best, opponent.getMeters());
			double expected = 1.0 / (1.0 + Math.pow(10, (opponent.getElo() - match.eloBefore) / 400.0));
			double score = own > opponent.getMeters() ? 1 : own < opponent.getMeters() ? 0 : 0.5;
			eloDelta += 32 * (score - expected);
		}
		// 0 win, 1 loss, 2 draw; a match nobody else played is a draw.
		int wld = best < 0 || own == best ? 2 : own > best ? 0 : 1;
		int rankOld = rankOf(versusRanking(), player.pk);
		JMap map = map(match.seed);
		int index = map == null ? -1 : modeIndex(map, match.mode);
		int geese = 0;
		int medals = 0;
		if (index >= 0 && wld == 0) {
			geese = map.getPrice_geese()[index];
			medals = map.getPrice_medals()[index];
		} else if (index >= 0 && wld == 2) {
			geese = map.getBuy_in_geese()[index];
		}
		JFinishMatchResponse response = new JFinishMatchResponse();
		response.setMatch_mode(match.mode);
		response.setWld(wld);
		response.setElo_old(player.elo);
		if (match.mode >= 0) {
			player.elo = Math.max(0, (int) Math.round(match.eloBefore + eloDelta));
			player.eloBest = Math.max(player.eloBest, player.elo);
			player.matches++;
			if (match.mode <= 2) {
				player.played[match.mode + 1]++;
				if (wld == 0) player.won[match.mode + 1]++;
			}
		}
		player.lives += geese;
		player.medals += medals;
		response.setElo_new(player.elo);
		response.setVersus_rank_old(rankOld);
		response.setVersus_rank_new(rankOf(versusRanking(), player.pk));
		response.setP_geese(geese);
		response.setP_medals(medals);
		response.setA_geese(player.lives);
		match.finished = true;
		match.result = response;
		return json.toJson(response, JFinishMatchResponse.class);
	}
}
