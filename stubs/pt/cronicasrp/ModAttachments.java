// Stand-in for the wallet mod's attachments: the profile, not yet created by default.
package pt.cronicasrp;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;

import pt.cronicasrp.domain.CharacterProfile;

public final class ModAttachments {
    private static final AttachmentType<CharacterProfile> PROFILE_TYPE = new AttachmentType<>(() -> new CharacterProfile(false, "", 0L));
    public static final Supplier<AttachmentType<CharacterProfile>> PROFILE = () -> PROFILE_TYPE;

    private ModAttachments() {}
}
