package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

/**
 * An external audio player a flavour may offer (FlavorConfigBase.getAudioPlayers()). The base
 * flavour offers none.
 */
public class PlayerModel {
}
