// Stand-in for NeoForge's data attachment type: the default a holder has until it is set.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public record AttachmentType<T>(Supplier<T> defaultValue) {}
