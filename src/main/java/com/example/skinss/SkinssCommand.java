/*
 * Registers the client-side "/skinss" command tree on Forge's client-command event and sends each
 * branch to a handler. The skin and cape branches suggest names from SkinssClient's file lists.
 * They resolve the chosen name under SkinssMod's skin or cape directory, save it in SkinssConfig,
 * and then apply it to the local player through SkinssClient. The remove branches clear both the
 * saved config entry and the live texture. Config is always written before the client is touched,
 * so a choice is saved even when no local player exists yet.
 */
package com.example.skinss;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class SkinssCommand {
    
    /**
     * Runs when Forge fires the client-command registration event. The whole tree hangs off the
     * single "skinss" root, so every subcommand below is a child of that node.
     */
    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("skinss")
            // /skinss skin classic <file>
            .then(Commands.m_82127_("skin")
                .then(Commands.m_82127_("classic")
                    .then(Commands.m_82129_("file", StringArgumentType.string())
                        .suggests((context, builder) -> {
                            // The file list is fetched again on every completion request, and only
                            // bare file names are offered; applySkin later resolves the chosen
                            // name under SkinssMod.SKIN_DIR.
                            File[] files = SkinssClient.getSkinFiles();
                            for (File file : files) {
                                builder.suggest(file.getName());
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> applySkin(
                            context.getSource(),
                            StringArgumentType.getString(context, "file"),
                            "classic"
                        ))
                    )
                )
                // /skinss skin slim <file>
                .then(Commands.m_82127_("slim")
                    .then(Commands.m_82129_("file", StringArgumentType.string())
                        .suggests((context, builder) -> {
                            // Mirrors the classic branch; only the model type passed to applySkin
                            // differs, and "slim" reaches the client unchanged.
                            File[] files = SkinssClient.getSkinFiles();
                            for (File file : files) {
                                builder.suggest(file.getName());
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> applySkin(
                            context.getSource(),
                            StringArgumentType.getString(context, "file"),
                            "slim"
                        ))
                    )
                )
            )
            
            // /skinss cape <capename>
            .then(Commands.m_82127_("cape")
                .then(Commands.m_82129_("file", StringArgumentType.string())
                    .suggests((context, builder) -> {
                        // Cape names come from SkinssClient.getCapeFiles() and are resolved under
                        // SkinssMod.CAPE_DIR; capes take no model argument.
                        File[] files = SkinssClient.getCapeFiles();
                        for (File file : files) {
                            builder.suggest(file.getName());
                        }
                        return builder.buildFuture();
                    })
                    .executes(context -> applyCape(
                        context.getSource(),
                        StringArgumentType.getString(context, "file")
                    ))
                )
            )
            
            // /skinss remove skin
            .then(Commands.m_82127_("remove")
                .then(Commands.m_82127_("skin")
                    .executes(context -> {
                        // The saved config entry is cleared before the live skin, matching the
                        // save-then-apply order used by applySkin.
                        SkinssConfig.getInstance().removeSkin();
                        SkinssClient.removeMySkin();
                        
                        context.getSource().m_288197_(
                            () -> Component.m_237113_("Skin removed!"),
                            false
                        );
                        // Returns 1 unconditionally, so removal is reported as success even if no
                        // skin was set.
                        return 1;
                    })
                )
                // /skinss remove cape
                .then(Commands.m_82127_("cape")
                    .executes(context -> {
                        // Same order for the cape: config first, then SkinssClient.removeMyCape().
                        SkinssConfig.getInstance().removeCape();
                        SkinssClient.removeMyCape();
                        
                        context.getSource().m_288197_(
                            () -> Component.m_237113_("Cape removed!"),
                            false
                        );
                        return 1;
                    })
                )
            )
        );
    }
    
    /**
     * Gives the command result: 0 when the file is missing, 1 otherwise, including when the choice
     * could only be saved.
     */
    private static int applySkin(CommandSourceStack source, String filename, String modelType) {
        File file = new File(SkinssMod.SKIN_DIR, filename);
        // The existence check runs before any state changes, so a mistyped name leaves both the
        // config and the shown skin as they were.
        if (!file.exists()) {
            source.m_81352_(Component.m_237113_("File not found: " + filename));
            return 0;
        }
        
        // Convert type
        String model = modelType.equals("slim") ? "slim" : "default";
        
        // Save to config
        SkinssConfig.getInstance().setSkin(filename, modelType);
        
        // Apply to self
        Minecraft mc = Minecraft.m_91087_();
        // With no local player (mc.f_91074_ null) the config is still saved and 1 is returned, but
        // nothing is applied and no confirmation is shown.
        if (mc.f_91074_ != null) {
            // The model here is in the client's naming, while the config keeps the raw type; e.g.
            // "/skinss skin classic a.png" saves ("a.png", "classic") and applies "default".
            SkinssClient.applySkinFromFile(file, mc.f_91074_.m_20148_(), model);
            
            source.m_288197_(
                () -> Component.m_237113_("Skin set: " + filename + " (" + modelType + ")"),
                false
            );
        }
        
        return 1;
    }
    
    /**
     * Same flow as applySkin without a model: 0 and no config change if the file is missing under
     * SkinssMod.CAPE_DIR; otherwise the cape is saved first and applied only when a local player
     * exists.
     */
    private static int applyCape(CommandSourceStack source, String filename) {
        File file = new File(SkinssMod.CAPE_DIR, filename);
        if (!file.exists()) {
            source.m_81352_(Component.m_237113_("File not found: " + filename));
            return 0;
        }
        
        // Save to config
        SkinssConfig.getInstance().setCape(filename);
        
        // Apply to self
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            SkinssClient.applyCapeFromFile(file, mc.f_91074_.m_20148_());
            
            source.m_288197_(
                () -> Component.m_237113_("Cape set: " + filename),
                false
            );
        }
        
        // Returns 1 whenever the file existed, whether or not the cape could be applied.
        return 1;
    }
}
