/*
 * Reads and changes another mod's per-player wallet only through reflection, so this mod runs
 * without it. The first wallet access resolves the needed classes, methods and attachment once and
 * caches them in an Api record shared by all threads, and every wallet access must run on the
 * server thread. A balance change builds a new profile through withBalance, checks that only the
 * balance differs, stores it, then syncs it, putting the old profile back if the sync throws.
 * Failures surface as IllegalStateException, mostly with a translation key as the message.
 */
package pt.brivono.compat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.attachment.AttachmentType;

/** Reflective bridge to the Crónicas RP wallet; never changes profile fields other than the balance. */
public final class ChroniclesBridge {
    /**
     * Cap on any balance or amount, in cents; resolve requires the wallet's own Money.MAX_CENTS to
     * equal it.
     */
    public static final long MAX_CENTS = 900_000_000_000_000_000L;
    /**
     * Volatile so handles published inside the synchronized block are seen complete by other
     * threads.
     */
    private static volatile Api resolved;

    private ChroniclesBridge() {}

    public static boolean loaded() { return ModList.get().isLoaded("cronicasrp"); }

    /**
     * False when the mod is absent or the profile is not created yet; a profile of the wrong type
     * or an out-of-range balance throws instead.
     */
    public static boolean available(ServerPlayer player) {
        if (!loaded()) return false;
        requireThread(player);
        Api api = api();
        Object profile = player.getData(api.attachment());
        if (!api.profileClass().isInstance(profile)) throw unavailable();
        if (!((Boolean) invoke(api.created(), profile))) return false;
        readBalance(api, profile);
        return true;
    }

    /**
     * Unlike available, an uncreated profile throws here instead of yielding false.
     */
    public static long balance(ServerPlayer player) {
        requireThread(player);
        Api api = api();
        return readBalance(api, profile(api, player));
    }

    public static void debit(ServerPlayer player, long amount) { change(player, amount, false); }
    public static void credit(ServerPlayer player, long amount) { change(player, amount, true); }

    /**
     * amount must be 1..MAX_CENTS; a debit above the balance fails with insufficient_funds and a
     * credit passing MAX_CENTS fails with wallet_full, checked as amount > MAX_CENTS - previous so
     * the sum never overflows; balance 500 with a debit of 700 fails, a debit of 500 leaves 0.
     */
    private static void change(ServerPlayer player, long amount, boolean add) {
        requireThread(player);
        if (amount <= 0 || amount > MAX_CENTS) throw unavailable();
        Api api = api();
        Object profile = profile(api, player);
        long previous = readBalance(api, profile);
        if (!add && amount > previous) throw new IllegalStateException("error.brivono.insufficient_funds");
        if (add && amount > MAX_CENTS - previous) throw new IllegalStateException("error.brivono.wallet_full");
        long next = add ? previous + amount : previous - amount;
        Object updated = invoke(api.withBalance(), profile, next);
        // The new profile is rejected unless it is still created, holds exactly the expected
        // balance and equals the old one on every other record component.
        if (!api.profileClass().isInstance(updated) || !((Boolean) invoke(api.created(), updated))
                || readBalance(api, updated) != next) throw unavailable();
        for (Method field : api.stableFields())
            if (!Objects.equals(invoke(field, profile), invoke(field, updated))) throw unavailable();
        // The new profile is stored before the sync call; if that call throws, the old profile is
        // put back and synced again, and a second failure is attached as suppressed.
        player.setData(api.attachment(), updated);
        try {
            invoke(api.send(), null, player, api.sync(), "");
        } catch (RuntimeException | LinkageError failure) {
            player.setData(api.attachment(), profile);
            try { invoke(api.send(), null, player, api.sync(), ""); }
            catch (RuntimeException | LinkageError restore) { failure.addSuppressed(restore); }
            throw new IllegalStateException("error.brivono.chronicles_unavailable", failure);
        }
    }

    private static Object profile(Api api, ServerPlayer player) {
        Object profile = player.getData(api.attachment());
        if (!api.profileClass().isInstance(profile) || !((Boolean) invoke(api.created(), profile))) throw unavailable();
        return profile;
    }

    private static long readBalance(Api api, Object profile) {
        long value = (long) invoke(api.balance(), profile);
        if (value < 0 || value > MAX_CENTS) throw unavailable();
        return value;
    }

    /**
     * Also rejects a null player or one with no server.
     */
    private static void requireThread(ServerPlayer player) {
        if (player == null || player.getServer() == null || !player.getServer().isSameThread())
            throw new IllegalStateException("Reward wallets require the server thread.");
    }

    /**
     * Double-checked lazy loading: the fast path reads the volatile field once, and the lock lets
     * only one thread resolve; a failed resolve leaves the field null so a later call tries again.
     */
    private static Api api() {
        if (!loaded()) throw unavailable();
        Api value = resolved;
        if (value != null) return value;
        synchronized (ChroniclesBridge.class) {
            if (resolved == null) resolved = resolve();
            return resolved;
        }
    }

    /**
     * Loads the classes with this class's loader and checks the expected shape first: the supplier
     * yields an AttachmentType, the caps match, the profile is a record and each method has the
     * expected return type.
     */
    private static Api resolve() {
        try {
            ClassLoader loader = ChroniclesBridge.class.getClassLoader();
            Class<?> profile = Class.forName("pt.cronicasrp.domain.CharacterProfile", true, loader);
            Class<?> attachments = Class.forName("pt.cronicasrp.ModAttachments", true, loader);
            Class<?> money = Class.forName("pt.cronicasrp.domain.Money", true, loader);
            Class<?> network = Class.forName("pt.cronicasrp.network.ProfileNetwork", true, loader);
            Class<?> packets = Class.forName("pt.cronicasrp.network.ProfilePackets", true, loader);
            Object supplier = attachments.getField("PROFILE").get(null);
            if (!(supplier instanceof Supplier<?> attachmentSupplier)
                    || !(attachmentSupplier.get() instanceof AttachmentType<?> genericAttachment)
                    || money.getField("MAX_CENTS").getLong(null) != MAX_CENTS
                    || !profile.isRecord()) throw unavailable();
            Method created = profile.getMethod("created");
            Method balance = profile.getMethod("balance");
            Method withBalance = profile.getMethod("withBalance", long.class);
            Method send = network.getMethod("send", ServerPlayer.class, int.class, String.class);
            if (created.getReturnType() != boolean.class || balance.getReturnType() != long.class
                    || withBalance.getReturnType() != profile || send.getReturnType() != void.class) throw unavailable();
            // Accessors of every record component except balance; change compares them between the
            // old and new profile.
            List<Method> stable = new ArrayList<>();
            for (RecordComponent component : profile.getRecordComponents())
                if (!component.getName().equals("balance")) stable.add(component.getAccessor());
            // The unchecked cast lets getData and setData work with the profile as a plain Object.
            @SuppressWarnings("unchecked")
            AttachmentType<Object> profileAttachment = (AttachmentType<Object>) genericAttachment;
            return new Api(profileAttachment, profile, created, balance, withBalance, send,
                    packets.getField("SYNC").getInt(null), List.copyOf(stable));
        } catch (ReflectiveOperationException | LinkageError failure) {
            throw new IllegalStateException("error.brivono.chronicles_unavailable", failure);
        }
    }

    /**
     * Unwraps exceptions thrown by the target so the real cause is kept, and maps every reflective
     * failure to the same unavailable key.
     */
    private static Object invoke(Method method, Object receiver, Object... arguments) {
        try { return method.invoke(receiver, arguments); }
        catch (InvocationTargetException failure) {
            throw new IllegalStateException("error.brivono.chronicles_unavailable", failure.getCause());
        } catch (ReflectiveOperationException | LinkageError failure) {
            throw new IllegalStateException("error.brivono.chronicles_unavailable", failure);
        }
    }

    private static IllegalStateException unavailable() {
        return new IllegalStateException("error.brivono.chronicles_unavailable");
    }

    private record Api(AttachmentType<Object> attachment, Class<?> profileClass, Method created, Method balance,
            Method withBalance, Method send, int sync, List<Method> stableFields) {
    }
}
