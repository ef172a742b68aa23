/*
 * Sets up the mod when the loader builds it with the mod event bus. The network setup is
 * registered on that bus, and five reward handlers are registered on the game-wide event bus, so
 * none of them runs before this constructor.
 */
package pt.brivono;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

import pt.brivono.network.RewardNetwork;
import pt.brivono.service.RewardService;

@Mod("brivono")
public final class BrivoNoMod {
    public static final Logger LOGGER = LogUtils.getLogger();

    public BrivoNoMod(IEventBus modBus) {
        modBus.addListener(RewardNetwork::register);
        NeoForge.EVENT_BUS.addListener(RewardService::earned);
        NeoForge.EVENT_BUS.addListener(RewardService::progressed);
        NeoForge.EVENT_BUS.addListener(RewardService::login);
        NeoForge.EVENT_BUS.addListener(RewardService::tick);
        NeoForge.EVENT_BUS.addListener(RewardService::commands);
    }
}
