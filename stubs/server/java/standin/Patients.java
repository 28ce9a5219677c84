// Stand-in server: the hospital's one patient registry, seed key "patients", which every area reads
// when it checks an ID and birthday or answers a patient's name or chart number. A patient: id
// (national ID, resident permit or passport number), idType (the app's certificate codes: "1" ID
// card, "3" resident permit, "4" passport; "2" is the chart number), name, birthday (AD yyyyMMdd),
// chartNo, icCard (last four digits of the health insurance card), sex, insurance. The areas keep
// their own records, naming the patient by id or chartNo; registration adds first-visit patients.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Patients {

    /** The certificate type of a chart number. */
    static final String CHART_NO = "2";
    private static final String[] ANY_ID = {null};

    private Patients() {
    }

    /**
     * The patient an ID of one of the types finds, the types tried in order: "2" the chart number,
     * else an ID of that type (case ignored); with no type, an ID of any type. Null when none.
     */
    static JsonObject find(State s, String id, String... types) {
        return identify(s, id, null, types);
    }

    /** As find(), only a patient born on birthday (AD yyyyMMdd or ROC yyyMMdd); null skips the check. */
    static JsonObject identify(State s, String id, String birthday, String... types) {
        String wanted = id == null ? "" : id.trim();
        for (String type : types.length == 0 ? ANY_ID : types) {
            for (JsonElement e : s.arr("patients")) {
                JsonObject p = e.getAsJsonObject();
                boolean idMatches = CHART_NO.equals(type) ? wanted.equals(State.str(p, "chartNo"))
                        : wanted.equalsIgnoreCase(State.str(p, "id")) && (type == null || type.equals(State.str(p, "idType")));
                if (idMatches && (birthday == null || bornOn(p, birthday))) {
                    return p;
                }
            }
        }
        return null;
    }

    /** True when the date (AD yyyyMMdd or ROC yyyMMdd) is the patient's birthday. */
    static boolean bornOn(JsonObject p, String date) {
        String birthday = State.str(p, "birthday");
        return !birthday.isEmpty() && birthday.equals(ad(date));
    }

    /** A first-visit patient with the next chart number. */
    static JsonObject add(State s, String id, String idType, String name, String birthday) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("idType", idType);
        p.addProperty("name", name);
        p.addProperty("birthday", ad(birthday));
        p.addProperty("chartNo", String.format("%08d", s.arr("patients").size() + 1));
        s.arr("patients").add(p);
        return p;
    }

    /** The birthday as ROC yyyMMdd, as most of the hospital's services send it. */
    static String rocBirthday(JsonObject p) {
        String ad = State.str(p, "birthday");
        return ad.length() == 8 ? String.format("%03d", Integer.parseInt(ad.substring(0, 4)) - 1911) + ad.substring(4) : ad;
    }

    /** The ID as shown to others: its first three and last three characters. */
    static String maskedId(JsonObject p) {
        String id = State.str(p, "id");
        return id.substring(0, 3) + "****" + id.substring(id.length() - 3);
    }

    /** A date as AD yyyyMMdd: a ROC yyyMMdd (or yyMMdd) date is converted, other text kept. */
    private static String ad(String date) {
        String d = date == null ? "" : date.trim();
        int n = d.length();
        return d.matches("[0-9]{6,7}") ? (Integer.parseInt(d.substring(0, n - 4)) + 1911) + d.substring(n - 4) : d;
    }
}
