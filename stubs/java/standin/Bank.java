/*
 * Stand-in for the bank's gateway: the in-memory state of the replacement bank server and its answer
 * to each request type the MIDlet sends (written from the MIDlet's callers in BankingClient, not from
 * any bank's code). Starting data comes from stubs/bank-data.txt; BankServer does the HTTPS, the
 * Hessian framing and the HMAC header.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

public class Bank {

    public static class Institution {
        public long id;
        public String name, phone;
        public long transferMin, transferMax;
        public Set<String> features = new HashSet<>();
    }

    public static class Account {
        public long id, fi;
        public String name;
        public long balance;
        public boolean canTransferTo;
        public List<Integer> sendsTo = new ArrayList<>();
        public int fundingState;
        public List<HistoryItem> history = new ArrayList<>(); // newest first
    }

    public static class HistoryItem {
        public String date, description;
        public long amount;
    }

    public static class Payee {
        public long id, fi;
        public String nickname;
    }

    public static class Bill {
        public long id, fi, payeeId, amount;
        public String dueDate;
        public boolean paid;
    }

    /** An offer or a reward: label/value pairs for one institution. */
    public static class Attributes {
        public long fi;
        public String title;
        public List<String> labels = new ArrayList<>(), values = new ArrayList<>();
    }

    public static class Provider {
        public long id;
        public int ordinal;
        public String section, name, fiid, info, phone;
    }

    public static class Device {
        public long id;
        public byte[] authenticationKey, encryptionKey, salt;
        public String code, cellNumber;
        public List<Long> institutions = new ArrayList<>();
        public boolean locked, markedForUnlock, terminated, reset;
        public int smsListeningPort;
        public long cacheVersion = 1;
        public int failedMacs;
        public long lastRequestId;
        /** clientTransactionId -> the ClientTransactionDetail map already answered. */
        public Map<Long, Hashtable<String, Object>> transactions = new LinkedHashMap<>();
        public Map<Long, Integer> viewedOffers = new LinkedHashMap<>();
    }

    public String latestVersion = "0", minimumVersion = "0", downloadUrl = "";
    public final Map<Long, Institution> institutions = new LinkedHashMap<>();
    public final Map<Long, Account> accounts = new LinkedHashMap<>();
    public final Map<Long, Payee> payees = new LinkedHashMap<>();
    public final Map<Long, Bill> bills = new LinkedHashMap<>();
    public final List<Attributes> offers = new ArrayList<>(), rewards = new ArrayList<>();
    public final List<Provider> providers = new ArrayList<>();
    /** initialization code -> {cell number, institution ids}. */
    public final Map<String, Object[]> codes = new LinkedHashMap<>();
    /** content activation code -> institution id. */
    public final Map<String, Long> contentCodes = new LinkedHashMap<>();
    public final Map<Long, Device> devices = new LinkedHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private long nextDeviceId = 1000, nextConfirmation = 40000;

    public Bank(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
            case "version":
                latestVersion = f[1];
                minimumVersion = f[2];
                downloadUrl = f[3];
                break;
            case "institution": {
                Institution i = new Institution();
                i.id = Long.parseLong(f[1]);
                i.name = f[2];
                i.phone = f[3];
                i.transferMin = cents(f[4]);
                i.transferMax = cents(f[5]);
                i.features.addAll(Arrays.asList(f[6].trim().split("\\s+")));
                institutions.put(i.id, i);
                break;
            }
            case "code":
                codes.put(f[1], new Object[] {digits(f[2]), ids(f[3])});
                break;
            case "content":
                contentCodes.put(f[1], Long.parseLong(f[2]));
                break;
            case "account": {
                Account a = new Account();
                a.id = Long.parseLong(f[1]);
                a.fi = Long.parseLong(f[2]);
                a.name = f[3];
                a.balance = cents(f[4]);
                a.canTransferTo = f[5].equals("yes");
                for (Long id : ids(f[6])) {
                    a.sendsTo.add(id.intValue());
                }
                a.fundingState = Integer.parseInt(f[7]);
                accounts.put(a.id, a);
                break;
            }
            case "history": {
                HistoryItem h = new HistoryItem();
                h.date = f[2];
                h.amount = cents(f[3]);
                h.description = f[4];
                accounts.get(Long.parseLong(f[1])).history.add(h);
                break;
            }
            case "payee": {
                Payee p = new Payee();
                p.id = Long.parseLong(f[1]);
                p.fi = Long.parseLong(f[2]);
                p.nickname = f[3];
                payees.put(p.id, p);
                break;
            }
            case "bill": {
                Bill b = new Bill();
                b.id = Long.parseLong(f[1]);
                b.fi = Long.parseLong(f[2]);
                b.payeeId = Long.parseLong(f[3]);
                b.amount = cents(f[4]);
                b.dueDate = f[5];
                bills.put(b.id, b);
                break;
            }
            case "offer":
            case "reward": {
                Attributes o = new Attributes();
                o.fi = Long.parseLong(f[1]);
                o.title = f[0].equals("reward") ? f[2] : null;
                for (String pair : f[f.length - 1].split(";")) {
                    o.labels.add(pair.substring(0, pair.indexOf('=')));
                    o.values.add(pair.substring(pair.indexOf('=') + 1));
                }
                (f[0].equals("offer") ? offers : rewards).add(o);
                break;
            }
            case "provider": {
                Provider p = new Provider();
                p.id = Long.parseLong(f[1]);
                p.section = f[2];
                p.name = f[3];
                p.fiid = f[4];
                p.ordinal = Integer.parseInt(f[5]);
                p.info = f[6];
                p.phone = f[7];
                providers.add(p);
                break;
            }
            default:
                throw new IOException("unknown record: " + line);
            }
        }
    }

    // ------------------------------------------------------------------ the requests

    /** Code 604 for a device the bank does not know or has terminated. */
    public Hashtable<String, Object> unknownDevice() {
        return reply(604);
    }

    /** Code 603 for a body whose MAC is wrong; three in a row lock the device. */
    public Hashtable<String, Object> badMac(Device d) {
        if (++d.failedMacs >= 3) {
            d.locked = true;
        }
        return reply(603);
    }

    /** Code 605 for a locked device, with its institutions. */
    public Hashtable<String, Object> lockedDevice(Device d) {
        Hashtable<String, Object> r = reply(605);
        params(r).put("financialInstitutionList", institutionList(d));
        return r;
    }

    /**
     * Answers one request of a known device (null for 100, 217 and 222, which carry no
     * mobileClientId). Returns {responseCode, parameters}.
     */
    public Hashtable<String, Object> handle(int type, Hashtable<?, ?> p, Device d) {
        if (d != null && d.reset) {
            return reply(608); // the bank has reset the device: the client wipes its data and activates again
        }
        if (d != null) {
            d.failedMacs = 0;
            if (p.get("smsListeningPort") != null) {
                d.smsListeningPort = Integer.parseInt((String) p.get("smsListeningPort"));
            }
            if (p.get("requestId") != null) {
                d.lastRequestId = ((Long) p.get("requestId")).longValue();
            }
        }
        String version = (String) p.get("clientVersion");
        if (version != null && compareVersions(version, minimumVersion) < 0) {
            Hashtable<String, Object> r = reply(607);
            params(r).put("downloadURL", downloadUrl);
            return r;
        }
        Hashtable<String, Object> r;
        switch (type) {
        case 100: r = activate(p); break;
        case 101: r = reply(600); break;
        case 200: r = sync(d, false, false, false); break;
        case 201: r = transfer(d, (Hashtable<?, ?>) p.get("transfer")); break;
        case 206: r = payBill(d, (Hashtable<?, ?>) p.get("billPayment")); break;
        case 209:
        case 211: r = sync(d, true, type == 211 || p.get("needLogos") != null,
                type == 211 || p.get("needModuleConfigList") != null); break;
        case 210: r = unlock(d); break;
        case 213: r = reply(600); params(r).put("financialInstitutionList", institutionList(d)); break;
        case 214: r = activateContent(d, (String) p.get("contentActivationCode")); break;
        case 217: r = providerDetail((String) p.get("financialInstitutionId")); break;
        case 218: r = attributeList(d, p, offers, "midletOfferList"); break;
        case 219: r = viewedOffers(d, (Hashtable<?, ?>) p.get("viewedOfferDetails")); break;
        case 220: r = attributeList(d, p, rewards, "midletRewardList"); break;
        case 222: r = providerList(); break;
        case 223: r = history(d, ((Long) p.get("accountId")).longValue(),
                ((Long) p.get("historyIndex")).intValue()); break;
        case 224: d.terminated = true; r = reply(600); break;
        default: r = reply(606);
        }
        Hashtable<String, Object> out = params(r);
        out.put("dst", Long.valueOf(TimeZone.getDefault().inDaylightTime(new Date()) ? 1 : 0));
        if (((Integer) r.get("responseCode")).intValue() == 600 && version != null
                && compareVersions(version, latestVersion) < 0) {
            r.put("responseCode", Integer.valueOf(601));
            out.put("downloadURL", downloadUrl);
        }
        return r;
    }

    private Hashtable<String, Object> activate(Hashtable<?, ?> p) {
        String code = (String) p.get("initializationCode");
        Object[] entry = code == null ? null : codes.get(code.trim());
        Hashtable<String, Object> r = reply(600);
        String cell = digits((String) p.get("cellNumber"));
        if (entry == null || !lastTen((String) entry[0]).equals(lastTen(cell))) {
            params(r).put("mobileClientId", Long.valueOf(0));
            params(r).put("errorMessage", "The activation code or the cell number is not right.");
            return r;
        }
        // a code activates one device at a time: an earlier device of this code is ended
        for (Device old : devices.values()) {
            if (code.trim().equals(old.code)) {
                old.terminated = true;
            }
        }
        Device d = new Device();
        d.id = nextDeviceId++;
        d.code = code.trim();
        d.cellNumber = cell;
        d.authenticationKey = randomBytes(24);
        d.encryptionKey = randomBytes(24);
        d.salt = randomBytes(16);
        if (p.get("smsListeningPort") != null) {
            d.smsListeningPort = Integer.parseInt((String) p.get("smsListeningPort"));
        }
        @SuppressWarnings("unchecked")
        List<Long> fis = (List<Long>) entry[1];
        d.institutions.addAll(fis);
        devices.put(d.id, d);
        Hashtable<String, Object> out = params(r);
        out.put("mobileClientId", Long.valueOf(d.id));
        out.put("authenticationKey", d.authenticationKey);
        out.put("encryptionKey", d.encryptionKey);
        out.put("salt", d.salt);
        out.put("financialInstitutionName", institutions.get(fis.get(0)).name);
        return r;
    }

    private Hashtable<String, Object> sync(Device d, boolean payees, boolean logos, boolean configs) {
        Hashtable<String, Object> r = reply(600);
        Hashtable<String, Object> out = params(r);
        out.put("financialInstitutionList", institutionList(d));
        out.put("timestamp", Long.valueOf(System.currentTimeMillis()));
        out.put("accountList", accountList(d));
        out.put("cacheVersion", Long.valueOf(d.cacheVersion));
        if (payees) {
            Vector<Object> ps = new Vector<>();
            for (Payee p : this.payees.values()) {
                if (d.institutions.contains(p.fi)) {
                    ps.addElement(map("id", p.id, "nickname", p.nickname, "financialInstitutionId", p.fi));
                }
            }
            out.put("billPayPayeeList", ps);
            Vector<Object> bs = new Vector<>();
            for (Bill b : bills.values()) {
                if (!b.paid && d.institutions.contains(b.fi)) {
                    bs.addElement(map("id", b.id, "billerId", b.payeeId, "billerName",
                            this.payees.get(b.payeeId).nickname, "amount", amount(b.amount),
                            "dueDate", b.dueDate, "financialInstitutionId", b.fi));
                }
            }
            out.put("billList", bs);
        }
        if (logos) {
            Vector<Object> ls = new Vector<>();
            for (Long fi : d.institutions) {
                ls.addElement(logo(fi * 10 + 2, fi, 2));
                ls.addElement(logo(fi * 10 + 1, fi, 1));
            }
            ls.addElement(logo(4, 0, 4));
            out.put("logoList", ls);
        }
        if (configs) {
            Vector<Object> cs = new Vector<>();
            for (Long fi : d.institutions) {
                Institution i = institutions.get(fi);
                Hashtable<String, Object> c = map("financialInstitutionId", fi,
                        "transferMinimum", amount(i.transferMin), "transferMaximum", amount(i.transferMax));
                for (String f : new String[] {"balances", "transfers", "payBillPayPayee", "payBill",
                        "payP2pPayee", "accountHistory", "billPayFundingAccount", "flexibleInfo", "offers",
                        "rewards"}) {
                    c.put(f + "On", Boolean.valueOf(i.features.contains(f)));
                }
                cs.addElement(c);
            }
            out.put("moduleConfigList", cs);
        }
        return r;
    }

    private Hashtable<String, Object> transfer(Device d, Hashtable<?, ?> t) {
        long txId = ((Long) t.get("clientTransactionId")).longValue();
        if (d.transactions.containsKey(txId)) {
            return transactionReply(d, d.transactions.get(txId));
        }
        Account from = accounts.get(t.get("fromAccountId"));
        Account to = accounts.get(t.get("toAccountId"));
        long amount = cents((String) ((Hashtable<?, ?>) t.get("amount")).get("value"));
        if (from == null || to == null || from == to || !d.institutions.contains(from.fi)
                || to.fi != from.fi || from.sendsTo.isEmpty() || !to.canTransferTo) {
            return refuse("These accounts cannot be used for a transfer.");
        }
        Institution fi = institutions.get(from.fi);
        if (!fi.features.contains("transfers")) {
            return refuse("Transfers are not offered by " + fi.name + ".");
        }
        if (amount < fi.transferMin || amount > fi.transferMax) {
            return refuse("A transfer must be between $" + text(fi.transferMin) + " and $"
                    + text(fi.transferMax) + ".");
        }
        if (amount > from.balance) {
            return refuse("The amount is more than the balance of " + from.name + ".");
        }
        from.balance -= amount;
        to.balance += amount;
        addHistory(from, -amount, "Transfer to " + to.name);
        addHistory(to, amount, "Transfer from " + from.name);
        Hashtable<String, Object> detail = detail(d, txId, from.fi, "Transfer", amount);
        detail.put("fromAccountNickname", from.name);
        detail.put("toAccountNickname", to.name);
        detail.put("description", "Transfer from " + from.name + " to " + to.name);
        return transactionReply(d, detail);
    }

    private Hashtable<String, Object> payBill(Device d, Hashtable<?, ?> bp) {
        long txId = ((Long) bp.get("clientTransactionId")).longValue();
        if (d.transactions.containsKey(txId)) {
            return transactionReply(d, d.transactions.get(txId));
        }
        long fiId = ((Long) bp.get("financialInstitutionId")).longValue();
        long billId = ((Long) bp.get("billId")).longValue();
        Payee payee = payees.get(bp.get("billerId"));
        Bill bill = billId == 0 ? null : bills.get(billId);
        long amount = cents((String) ((Hashtable<?, ?>) bp.get("amount")).get("value"));
        Institution fi = institutions.get(fiId);
        if (fi == null || !d.institutions.contains(fiId) || payee == null || payee.fi != fiId) {
            return refuse("This payee is not known.");
        }
        if (billId != 0 && (bill == null || bill.paid || bill.payeeId != payee.id)) {
            return refuse("This bill is already paid or not known.");
        }
        if (!fi.features.contains(billId != 0 ? "payBill" : "payBillPayPayee")) {
            return refuse("Bill payment is not offered by " + fi.name + ".");
        }
        Account from = accounts.get(bp.get("fromAccountId"));
        if (from == null) {
            for (Account a : accounts.values()) {
                if (a.fi == fiId && a.fundingState == 2) {
                    from = a;
                }
            }
        }
        if (from == null || from.fi != fiId || from.fundingState == 0) {
            return refuse("There is no account to pay this bill from.");
        }
        if (amount <= 0) {
            return refuse("The amount must be more than $0.00.");
        }
        if (amount > from.balance) {
            return refuse("The amount is more than the balance of " + from.name + ".");
        }
        from.balance -= amount;
        addHistory(from, -amount, "Payment to " + payee.nickname);
        if (bill != null) {
            bill.paid = true;
        }
        Hashtable<String, Object> detail = detail(d, txId, fiId, billId != 0 ? "Pay Bill" : "Pay Biller", amount);
        detail.put("billPayPayeeName", payee.nickname);
        detail.put("toAccountNickname", payee.nickname); // the payment screen's "To" row shows this
        detail.put("fromAccountNickname", from.name);
        detail.put("description", "Payment to " + payee.nickname);
        return transactionReply(d, detail);
    }

    private Hashtable<String, Object> detail(Device d, long txId, long fi, String type, long amount) {
        Hashtable<String, Object> detail = map("financialInstitutionId", fi, "confirmationNumber",
                "C" + (nextConfirmation++), "transactionType", type, "amount", "$" + text(amount),
                "createdDate", System.currentTimeMillis(), "overrideMessage", Boolean.FALSE,
                "postMessage", "Funds move today.");
        d.transactions.put(txId, detail);
        for (Device other : devices.values()) {
            other.cacheVersion++;
        }
        return detail;
    }

    private Hashtable<String, Object> transactionReply(Device d, Hashtable<String, Object> detail) {
        Hashtable<String, Object> r = sync(d, false, false, false);
        params(r).put("transactionHistory", detail);
        return r;
    }

    private Hashtable<String, Object> unlock(Device d) {
        Hashtable<String, Object> r = reply(600);
        if (d.markedForUnlock) {
            d.markedForUnlock = false;
            d.locked = false;
            d.failedMacs = 0;
            params(r).put("isClientMarkedForUnlock", Boolean.TRUE);
        } else {
            params(r).put("isClientMarkedForUnlock", Boolean.FALSE);
            params(r).put("financialInstitutionList", institutionList(d));
        }
        return r;
    }

    private Hashtable<String, Object> activateContent(Device d, String code) {
        Long fi = code == null ? null : contentCodes.get(code.trim());
        if (fi == null) {
            return refuse("This content code is not known.");
        }
        if (!d.institutions.contains(fi)) {
            d.institutions.add(fi);
            d.cacheVersion++;
        }
        Hashtable<String, Object> r = reply(600);
        params(r).put("financialInstitutionName", institutions.get(fi).name);
        return r;
    }

    private Hashtable<String, Object> providerDetail(String fiid) {
        for (Provider p : providers) {
            if (p.fiid.equals(fiid) || p.name.equalsIgnoreCase(String.valueOf(fiid))) {
                Hashtable<String, Object> r = reply(600);
                params(r).put("contentProviderDetail", map("financialInstitutionId", Long.parseLong(p.fiid),
                        "informationText", p.info, "informationPhoneNumber", phone(p.phone),
                        "logoData", png(p.id, 48, 48)));
                return r;
            }
        }
        return refuse("No information is available for this provider.");
    }

    private Hashtable<String, Object> providerList() {
        Vector<Object> titles = new Vector<>(), lists = new Vector<>();
        for (Provider p : providers) {
            if (!titles.contains(p.section)) {
                titles.addElement(p.section);
                lists.addElement(new Vector<Object>());
            }
            @SuppressWarnings("unchecked")
            Vector<Object> list = (Vector<Object>) lists.elementAt(titles.indexOf(p.section));
            list.addElement(map("id", p.id, "name", p.name, "fiid", p.fiid, "ordinal", p.ordinal,
                    "logoData", png(p.id, 48, 48)));
        }
        Hashtable<String, Object> r = reply(600);
        params(r).put("midletContentProviderInfoList", map("subListTitles", titles, "providerSubLists", lists));
        return r;
    }

    private Hashtable<String, Object> attributeList(Device d, Hashtable<?, ?> p, List<Attributes> all, String key) {
        Long fi = (Long) p.get("financialInstitutionId");
        Vector<Object> list = new Vector<>();
        for (Attributes a : all) {
            if (a.fi == fi.longValue() && d.institutions.contains(fi)) {
                Hashtable<String, Object> m = map("financialInstitutionId", a.fi, "attributes",
                        balance(a.labels, a.values));
                if (a.title != null) {
                    m.put("title", a.title);
                }
                list.addElement(m);
            }
        }
        Hashtable<String, Object> r = reply(600);
        params(r).put(key, list);
        return r;
    }

    private Hashtable<String, Object> viewedOffers(Device d, Hashtable<?, ?> views) {
        if (views != null) {
            for (Enumeration<?> e = views.keys(); e.hasMoreElements();) {
                Long id = (Long) e.nextElement();
                d.viewedOffers.merge(id, (Integer) views.get(id), Integer::sum);
            }
        }
        return reply(600);
    }

    private Hashtable<String, Object> history(Device d, long accountId, int page) {
        Account a = accounts.get(accountId);
        if (a == null || !d.institutions.contains(a.fi)) {
            return refuse("This account is not known.");
        }
        Vector<Object> items = new Vector<>();
        for (int i = page * 5; i >= 0 && i < a.history.size() && i < page * 5 + 5; i++) {
            HistoryItem h = a.history.get(i);
            items.addElement(map("date", h.date, "amount", amount(h.amount), "description", h.description));
        }
        Hashtable<String, Object> r = reply(600);
        params(r).put("midletAccountHistory", map("status", items.isEmpty() ? "empty" : "ok", "items", items,
                "date", System.currentTimeMillis(), "title", a.name, "balance", amount(a.balance)));
        params(r).put("midletFlexibleInfo", map("financialInstitutionId", a.fi, "accountId", a.id,
                "attributes", balance(Arrays.asList("Available", "Items on file"),
                        Arrays.asList("$" + text(Math.max(a.balance, 0)), String.valueOf(a.history.size())))));
        return r;
    }

    // ------------------------------------------------------------------ helpers

    private Hashtable<String, Object> refuse(String message) {
        Hashtable<String, Object> r = reply(700);
        params(r).put("errorMessage", message);
        return r;
    }

    private void addHistory(Account a, long amount, String description) {
        HistoryItem h = new HistoryItem();
        h.date = new SimpleDateFormat("M/d/yyyy").format(new Date());
        h.amount = amount;
        h.description = description;
        a.history.add(0, h);
    }

    private Vector<Object> institutionList(Device d) {
        Vector<Object> list = new Vector<>();
        for (Long id : d.institutions) {
            Institution i = institutions.get(id);
            list.addElement(map("financialInstitutionId", i.id, "displayName", i.name, "supportNumber",
                    phone(i.phone), "isPrimaryFinancialInstitution", Boolean.valueOf(id.equals(d.institutions.get(0)))));
        }
        return list;
    }

    private Vector<Object> accountList(Device d) {
        Vector<Object> list = new Vector<>();
        for (Account a : accounts.values()) {
            if (d.institutions.contains(a.fi)) {
                list.addElement(map("id", a.id, "accountName", a.name, "balance", amount(a.balance),
                        "detailRetrievalFailure", Boolean.FALSE, "financialInstitutionId", a.fi, "canTransferTo",
                        Boolean.valueOf(a.canTransferTo), "billPayFundingState", a.fundingState,
                        "transferFromAccounts", new Vector<Object>(a.sendsTo),
                        "lastSuccessfulDetailRetrievalData", System.currentTimeMillis()));
            }
        }
        return list;
    }

    private Hashtable<String, Object> logo(long id, long fi, int type) {
        return map("id", id, "financialInstitutionId", fi, "type", type,
                "imageData", png(fi * 7 + type, type == 1 ? 20 : 40, 20));
    }

    /** A small coloured PNG standing in for a logo: stripes in a colour picked by seed. */
    static byte[] png(long seed, int w, int h) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((seed * 0.137f) % 1f, 0.6f, 0.75f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, (x + y) / 6 % 2 == 0 ? rgb : 0xffffff);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static Hashtable<String, Object> amount(long cents) {
        return map("value", text(cents));
    }

    static Hashtable<String, Object> phone(String digits) {
        return map("number", digits);
    }

    static Hashtable<String, Object> balance(List<String> labels, List<String> values) {
        return map("labels", new Vector<Object>(labels), "values", new Vector<Object>(values));
    }

    static Hashtable<String, Object> reply(int code) {
        return map("responseCode", code, "parameters", new Hashtable<String, Object>());
    }

    @SuppressWarnings("unchecked")
    static Hashtable<String, Object> params(Hashtable<String, Object> reply) {
        return (Hashtable<String, Object>) reply.get("parameters");
    }

    /** Keys and values in turn; ints stay Integer and longs Long, as the client's casts need. */
    static Hashtable<String, Object> map(Object... kv) {
        Hashtable<String, Object> m = new Hashtable<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    /** "D.CC" (or "D", "D.C", "-D.CC") to cents. */
    static long cents(String s) {
        s = s.trim();
        boolean negative = s.startsWith("-");
        String[] parts = (negative ? s.substring(1) : s).split("\\.");
        String c = parts.length > 1 ? (parts[1] + "00").substring(0, 2) : "00";
        long v = Long.parseLong(parts[0].isEmpty() ? "0" : parts[0]) * 100 + Long.parseLong(c);
        return negative ? -v : v;
    }

    static String text(long cents) {
        long a = Math.abs(cents);
        return (cents < 0 ? "-" : "") + a / 100 + "." + (a % 100 < 10 ? "0" : "") + a % 100;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String s) {
        String d = digits(s);
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static String lastTen(String s) {
        return s.length() > 10 ? s.substring(s.length() - 10) : s;
    }

    private static List<Long> ids(String s) {
        List<Long> list = new ArrayList<>();
        for (String id : s.split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals("-")) {
                list.add(Long.parseLong(id.trim()));
            }
        }
        return list;
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }
}
