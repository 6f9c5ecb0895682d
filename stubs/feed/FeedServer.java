/*
 * Stand-in for the league's JSON feed server, which can't be had here. It answers every query the
 * app sends (squadreelenco, classifica, current, risultati/turno, squadradettaglio, marcatori,
 * autogol, palmares), computing each answer from the season file stagione.txt beside it, and
 * answers "unauthorized!" when the request's token k is not the MD5 of the app's fixed prefix and
 * today's date. JDK classes only: `java stubs/feed/FeedServer.java [port] [season file]` from the
 * project's root starts it alone (port 80 by default, on 127.0.0.1).
 */
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class FeedServer {

    /** The fixed prefix that the app's Util.getTodayToken puts before the date. */
    public static final String PREFISSO_TOKEN = "TOKEN_SALT_PLACEHOLDER";

    static class Squadra {
        String id, nome, stadio, citta;
    }

    static class Evento {
        String tipo, minuto, squadra, nome, cognome;
    }

    static class Partita {
        int turno;
        Squadra casa, ospite;
        String data;
        boolean giocata;
        List<Evento> eventi = new ArrayList<>();
    }

    private final Map<String, Squadra> squadre = new LinkedHashMap<>();
    private final List<String[]> albo = new ArrayList<>();
    private final List<Partita> partite = new ArrayList<>();
    private int turni = 0;
    private final String prefissoToken;
    private HttpServer server;

    public FeedServer(Path stagione, String prefissoToken) throws IOException {
        this.prefissoToken = prefissoToken;
        Partita partita = null;
        for (String riga : Files.readAllLines(stagione, StandardCharsets.UTF_8)) {
            if (riga.isBlank() || riga.startsWith("#")) {
                continue;
            }
            String[] c = riga.split("\\|", -1);
            switch (c[0]) {
                case "squadra":
                    Squadra s = new Squadra();
                    s.id = c[1];
                    s.nome = c[2];
                    s.stadio = c[3];
                    s.citta = c[4];
                    squadre.put(s.id, s);
                    break;
                case "albo":
                    albo.add(new String[] {c[1], c[2], c[3]});
                    break;
                case "turno":
                    turni = Integer.parseInt(c[1]);
                    break;
                case "partita":
                    partita = new Partita();
                    partita.turno = turni;
                    partita.casa = squadre.get(c[1]);
                    partita.ospite = squadre.get(c[2]);
                    partita.data = c[3];
                    partita.giocata = "giocata".equals(c[4]);
                    partite.add(partita);
                    break;
                default:
                    Evento e = new Evento();
                    e.tipo = c[0];
                    e.minuto = c[1];
                    e.squadra = c[2];
                    e.nome = c[3];
                    e.cognome = c[4];
                    partita.eventi.add(e);
            }
        }
    }

    public FeedServer avvia(int porta) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/", scambio -> {
            byte[] corpo = rispondi(scambio.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            scambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            scambio.sendResponseHeaders(200, corpo.length);
            try (OutputStream out = scambio.getResponseBody()) {
                out.write(corpo);
            }
        });
        server.start();
        return this;
    }

    public void ferma() {
        server.stop(0);
    }

    /** The answer to one query string, as the feed gives it. */
    String rispondi(String query) {
        Map<String, String> p = new HashMap<>();
        for (String coppia : (query == null ? "" : query).split("&")) {
            int uguale = coppia.indexOf('=');
            if (uguale > 0) {
                p.put(coppia.substring(0, uguale), URLDecoder.decode(coppia.substring(uguale + 1), StandardCharsets.UTF_8));
            }
        }
        if (!tokenDiOggi().equals(p.get("k"))) {
            return "unauthorized!";
        }
        if (p.containsKey("squadreelenco")) {
            return elencoSquadre();
        } else if (p.containsKey("classifica")) {
            return classifica();
        } else if (p.containsKey("current")) {
            return "{\"totaldays\":" + turni + ",\"matchday\":" + turnoInCorso() + "}";
        } else if (p.containsKey("risultati")) {
            return risultati(Integer.parseInt(p.getOrDefault("turno", p.get("risultati"))));
        } else if (p.containsKey("squadradettaglio")) {
            return dettaglioSquadra(p.get("squadradettaglio"));
        } else if (p.containsKey("marcatori")) {
            return marcatori();
        } else if (p.containsKey("autogol")) {
            return autogol();
        } else if (p.containsKey("palmares")) {
            return palmares();
        }
        return "[]";
    }

    String tokenDiOggi() {
        try {
            String testo = prefissoToken + new SimpleDateFormat("yyyyMMdd").format(new Date());
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(testo.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first round with a match not played yet; the last round once all are played. */
    int turnoInCorso() {
        for (Partita partita : partite) {
            if (!partita.giocata) {
                return partita.turno;
            }
        }
        return turni;
    }

    private static String q(String testo) {
        return "\"" + testo.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Goals for a team in a match: its players' goals and the other side's own goals. */
    private static List<Evento> golPer(Partita partita, Squadra squadra) {
        List<Evento> gol = new ArrayList<>();
        for (Evento e : partita.eventi) {
            boolean suo = e.squadra.equals(squadra.id);
            if (("gol".equals(e.tipo) && suo) || ("autogol".equals(e.tipo) && !suo)) {
                gol.add(e);
            }
        }
        return gol;
    }

    private String elencoSquadre() {
        List<String> righe = new ArrayList<>();
        for (Squadra s : squadre.values()) {
            righe.add("{\"id\":" + q(s.id) + ",\"name\":" + q(s.nome) + "}");
        }
        return "[" + String.join(",", righe) + "]";
    }

    private String classifica() {
        Map<String, int[]> tab = new LinkedHashMap<>();
        for (Squadra s : squadre.values()) {
            tab.put(s.id, new int[6]); // giocate, vinte, pareggiate, perse, fatti, subiti
        }
        for (Partita partita : partite) {
            if (!partita.giocata) {
                continue;
            }
            int golCasa = golPer(partita, partita.casa).size();
            int golOspite = golPer(partita, partita.ospite).size();
            aggiungi(tab.get(partita.casa.id), golCasa, golOspite);
            aggiungi(tab.get(partita.ospite.id), golOspite, golCasa);
        }
        List<String> ordine = new ArrayList<>(tab.keySet());
        ordine.sort(Comparator.<String>comparingInt(id -> -punti(tab.get(id)))
                .thenComparingInt(id -> tab.get(id)[5] - tab.get(id)[4])
                .thenComparingInt(id -> -tab.get(id)[4])
                .thenComparing(id -> squadre.get(id).nome));
        List<String> righe = new ArrayList<>();
        for (String id : ordine) {
            int[] t = tab.get(id);
            righe.add("{\"id\":" + q(id) + ",\"position\":" + (righe.size() + 1) + ",\"name\":" + q(squadre.get(id).nome)
                    + ",\"giocate\":" + t[0] + ",\"vinte\":" + t[1] + ",\"pareggiate\":" + t[2] + ",\"perse\":" + t[3]
                    + ",\"golfatti\":" + t[4] + ",\"golsubiti\":" + t[5] + ",\"differenzareti\":" + (t[4] - t[5])
                    + ",\"points\":" + punti(t) + "}");
        }
        return "[" + String.join(",", righe) + "]";
    }

    private static void aggiungi(int[] t, int fatti, int subiti) {
        t[0]++;
        t[fatti > subiti ? 1 : fatti == subiti ? 2 : 3]++;
        t[4] += fatti;
        t[5] += subiti;
    }

    private static int punti(int[] t) {
        return 3 * t[1] + t[2];
    }

    private String risultati(int turno) {
        List<String> righe = new ArrayList<>();
        for (Partita partita : partite) {
            if (partita.turno != turno) {
                continue;
            }
            String[] dataOra = partita.data.split(" ");
            String[] giorno = dataOra[0].split("-");
            righe.add("{\"teamhome_name\":" + q(partita.casa.nome) + ",\"teamaway_name\":" + q(partita.ospite.nome)
                    + ",\"team1_nome\":" + q(partita.casa.nome) + ",\"team2_nome\":" + q(partita.ospite.nome)
                    + ",\"status\":" + q(partita.giocata ? "FULL" : "NS")
                    + ",\"period\":" + q(partita.giocata ? "Full Time" : "Not Started")
                    + ",\"datelocal\":" + q(partita.data)
                    + ",\"data_ora\":" + q(" " + giorno[2] + "/" + giorno[1] + "/" + giorno[0] + " " + dataOra[1])
                    + ",\"stadio\":" + q(partita.casa.stadio) + ",\"city\":" + q(partita.casa.citta)
                    + ",\"teamhome\":" + eventiSquadra(partita, partita.casa)
                    + ",\"teamaway\":" + eventiSquadra(partita, partita.ospite) + "}");
        }
        return "[" + String.join(",", righe) + "]";
    }

    private static String eventiSquadra(Partita partita, Squadra squadra) {
        List<String> gol = new ArrayList<>();
        for (Evento e : golPer(partita, squadra)) {
            gol.add(evento(e, "autogol".equals(e.tipo) ? e.cognome + " (aut.)" : e.cognome));
        }
        List<String> gialli = new ArrayList<>();
        List<String> rossi = new ArrayList<>();
        for (Evento e : partita.eventi) {
            if (e.squadra.equals(squadra.id) && "giallo".equals(e.tipo)) {
                gialli.add(evento(e, e.cognome));
            } else if (e.squadra.equals(squadra.id) && "rosso".equals(e.tipo)) {
                rossi.add(evento(e, e.cognome));
            }
        }
        return "{\"goal\":[" + String.join(",", gol) + "],\"yellowCards\":[" + String.join(",", gialli)
                + "],\"redCard\":[" + String.join(",", rossi) + "]}";
    }

    private static String evento(Evento e, String last) {
        return "{\"time\":" + q(e.minuto) + ",\"last\":" + q(last) + "}";
    }

    /** A player and how many matching events of played matches are theirs. */
    static class Conteggio {
        Evento e;
        int n;
    }

    /** Players with at least one matching event of a played match, most events first. */
    private List<Conteggio> conta(Predicate<Evento> filtro) {
        Map<String, Conteggio> giocatori = new LinkedHashMap<>();
        for (Partita partita : partite) {
            for (Evento e : partita.eventi) {
                if (partita.giocata && filtro.test(e)) {
                    Conteggio c = giocatori.computeIfAbsent(e.squadra + "|" + e.nome + "|" + e.cognome, k -> new Conteggio());
                    c.e = e;
                    c.n++;
                }
            }
        }
        List<Conteggio> righe = new ArrayList<>(giocatori.values());
        righe.sort(Comparator.<Conteggio>comparingInt(c -> -c.n).thenComparing(c -> c.e.cognome));
        return righe;
    }

    private String dettaglioSquadra(String id) {
        return "{\"id\":" + q(id)
                + ",\"marcatori\":" + giocatoriSquadra(id, "gol", "golfatti")
                + ",\"autogol\":" + giocatoriSquadra(id, "autogol", "autogol")
                + ",\"redCard\":" + giocatoriSquadra(id, "rosso", "cartellini")
                + ",\"yellowCards\":" + giocatoriSquadra(id, "giallo", "cartellini") + "}";
    }

    private String giocatoriSquadra(String id, String tipo, String chiave) {
        List<String> righe = new ArrayList<>();
        for (Conteggio c : conta(e -> e.tipo.equals(tipo) && e.squadra.equals(id))) {
            righe.add("{" + q(chiave) + ":" + c.n + ",\"name\":" + q(c.e.nome) + ",\"last\":" + q(c.e.cognome) + "}");
        }
        return "[" + String.join(",", righe) + "]";
    }

    private String marcatori() {
        List<String> righe = new ArrayList<>();
        for (Conteggio c : conta(e -> e.tipo.equals("gol"))) {
            righe.add("{\"golfatti\":" + c.n + ",\"name\":" + q(c.e.nome) + ",\"last\":" + q(c.e.cognome)
                    + ",\"teamname\":" + q(squadre.get(c.e.squadra).nome) + "}");
        }
        return "[" + String.join(",", righe) + "]";
    }

    private String autogol() {
        List<String> righe = new ArrayList<>();
        for (Conteggio c : conta(e -> e.tipo.equals("autogol"))) {
            righe.add("{\"gol\":" + c.n + ",\"nome\":" + q(c.e.cognome) + ",\"nome_nome\":" + q(c.e.nome) + "}");
        }
        return "[" + String.join(",", righe) + "]";
    }

    private String palmares() {
        List<String> righe = new ArrayList<>();
        for (String[] a : albo) {
            righe.add("{\"stagione_begin\":" + q(a[0]) + ",\"stagione_end\":" + q(a[1]) + ",\"nomesquadra\":" + q(a[2]) + "}");
        }
        return "[" + String.join(",", righe) + "]";
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        Path stagione = Paths.get(args.length > 1 ? args[1] : "stubs/feed/stagione.txt");
        new FeedServer(stagione, PREFISSO_TOKEN).avvia(porta);
        System.out.println("Feed stand-in on http://127.0.0.1:" + porta + "/ from " + stagione);
    }
}
