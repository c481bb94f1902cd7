/*
 * Declares the mod's common settings as a Forge config spec. A static initializer calls define
 * methods in order on one shared builder, all inside a single "buildinggadgetsae2request" section.
 * It keeps each returned value handle in a public static final field. The spec is built only after
 * every setting is defined, so SPEC covers all of them. Other code reads a setting through its
 * handle, for example MAX_CONCURRENT_REQUESTS.get(), which gives the loaded file's value rather
 * than the default once the spec is loaded.
 */
package com.valtatia.buildinggadgetsae2request.config;

import com.valtatia.buildinggadgetsae2request.request.TriggerMode;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds only static handles; the private constructor below prevents instances.
 */
public class BuildingGadgetsAE2RequestConfig {
    /**
     * The builder must be initialized here, before the static block, because Java runs static
     * initializers in textual order and the block uses the builder at once.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned last in the static block from build(), so it includes every setting defined before
     * it; building earlier would leave the later settings out.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Each handle is final and assigned exactly once in the static block; its get() returns the
     * currently loaded value, so reading it at use time sees edits from the file.
     */
    public static final ForgeConfigSpec.IntValue MAX_CONCURRENT_REQUESTS;
    public static final ForgeConfigSpec.EnumValue<TriggerMode> DEFAULT_TRIGGER_MODE;
    public static final ForgeConfigSpec.BooleanValue AUTO_EXECUTE_ON_COMPLETE;
    public static final ForgeConfigSpec.IntValue AUTO_EXECUTE_MAX_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue OPEN_SCREEN_ON_REQUEST;
    public static final ForgeConfigSpec.BooleanValue RETURN_SECURED_ITEMS_ON_CANCEL;
    public static final ForgeConfigSpec.IntValue COMPLETED_RETENTION_TICKS;
    public static final ForgeConfigSpec.BooleanValue IMMEDIATE_DELETE_COMPLETED_REQUESTS;
    public static final ForgeConfigSpec.IntValue AWAITING_MANUAL_EXECUTION_TIMEOUT_TICKS;
    public static final ForgeConfigSpec.IntValue REQUEST_TIMEOUT_TICKS;
    public static final ForgeConfigSpec.BooleanValue BOOST_PRIORITY_WITH_AE2CRAFTPRIORITY;
    public static final ForgeConfigSpec.IntValue CRAFT_PRIORITY;
    public static final ForgeConfigSpec.IntValue MAX_CPUS_PER_REQUEST;
    public static final ForgeConfigSpec.IntValue CALCULATION_RETRY_MAX_ATTEMPTS;
    public static final ForgeConfigSpec.IntValue CALCULATION_RETRY_INTERVAL_TICKS;
    public static final ForgeConfigSpec.BooleanValue GHOST_PREVIEW_ENABLED;
    public static final ForgeConfigSpec.IntValue GHOST_PREVIEW_MAX_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue GHOST_PREVIEW_ALWAYS_SHOWN;
    public static final ForgeConfigSpec.IntValue RESERVATION_SHORTFALL_TIMEOUT_TICKS;

    private BuildingGadgetsAE2RequestConfig() {
    }

    static {
        // push opens a section, so each key below is stored as buildinggadgetsae2request.<key> in
        // the config file; the matching pop at the end closes it.
        BUILDER.push("buildinggadgetsae2request");

        // defineInRange bounds the value to 1 through 64; on load, Forge corrects an out-of-range
        // entry in the file back to the default, 3.
        MAX_CONCURRENT_REQUESTS = BUILDER
                .comment("プレイヤー1人が同時に持てるAE2リクエストの最大数")
                .defineInRange("maxConcurrentRequests", 3, 1, 64);

        // Stored in the file by enum constant name, with AUTO as the default.
        DEFAULT_TRIGGER_MODE = BUILDER.comment(
                "新規プレイヤーのデフォルトのリクエストトリガー方式。専用GUIから個別に変更可能。",
                "KEYBIND: 専用キー(デフォルトShift+G相当のリクエストキー)を押した時のみAE2へ要求します。",
                "AUTO: 資材が不足しているガジェット操作を検知すると自動的にAE2へ要求します。")
                .defineEnum("defaultTriggerMode", TriggerMode.AUTO);

        AUTO_EXECUTE_ON_COMPLETE = BUILDER
                .comment("trueの場合、クラフト完了後に要求時の座標でBuilding/Exchange/Pasteを自動実行します。")
                .define("autoExecuteOnComplete", true);

        AUTO_EXECUTE_MAX_DISTANCE = BUILDER
                .comment("自動実行時、要求時の座標からこの距離(ブロック)を超えて離れている場合は自動実行をスキップします。")
                .defineInRange("autoExecuteMaxDistance", 64, 1, 1024);

        OPEN_SCREEN_ON_REQUEST = BUILDER
                .comment("trueの場合、リクエスト開始時に専用GUIを自動的に開きます。",
                        "この既定値はプレイヤーごとに専用GUIの「GUI自動オープン」ボタンから個別に上書きできます。")
                .define("openScreenOnRequest", true);

        RETURN_SECURED_ITEMS_ON_CANCEL = BUILDER
                .comment("trueの場合、リクエストキャンセル時に確保済みの資材をAE2ネットワークへ返却します。")
                .define("returnSecuredItemsOnCancel", true);

        // The default of 600 ticks is 30 seconds; the cap of 72000 ticks is one hour.
        COMPLETED_RETENTION_TICKS = BUILDER
                .comment("完了/失敗したリクエストをGUI上に表示し続けるTick数(20Tick=1秒)。",
                        "immediateDeleteCompletedRequestsがfalseの場合のみ使用されます。")
                .defineInRange("completedRetentionTicks", 600, 0, 72000);

        IMMEDIATE_DELETE_COMPLETED_REQUESTS = BUILDER
                .comment("trueの場合、完了/失敗したリクエストをcompletedRetentionTicksを待たずに即座にリストから削除します。",
                        "ただし、ガジェット未所持等により自動実行が行えなかったリクエストは対象外で、",
                        "GUIから手動で「実行」または「破棄」するまで表示され続けます(awaitingManualExecutionTimeoutTicksも参照)。")
                .define("immediateDeleteCompletedRequests", true);

        // Zero, the default, turns this timeout off; the upper bound of Integer.MAX_VALUE admits
        // any non-negative int.
        AWAITING_MANUAL_EXECUTION_TIMEOUT_TICKS = BUILDER
                .comment("自動実行できずGUIでの手動実行待ちになっているリクエストを、",
                        "完了からこのTick数が経過した時点で自動的に破棄します。0で無期限に待機します(20Tick=1秒)。")
                .defineInRange("awaitingManualExecutionTimeoutTicks", 0, 0, Integer.MAX_VALUE);

        REQUEST_TIMEOUT_TICKS = BUILDER
                .comment("リクエストのタイムアウトTick数。0で無効(無期限に待機し続けます)。")
                .defineInRange("requestTimeoutTicks", 0, 0, Integer.MAX_VALUE);

        BOOST_PRIORITY_WITH_AE2CRAFTPRIORITY = BUILDER
                .comment("AE2 Crafting Priorityが導入されている場合、投入したクラフトジョブの優先度をcraftPriorityの値に設定します。")
                .define("boostPriorityWithAE2CraftPriority", true);

        // The range runs from -1000 to 1000, with 0 as the default.
        CRAFT_PRIORITY = BUILDER
                .comment("boostPriorityWithAE2CraftPriorityが有効な場合に、投入するクラフトジョブへ適用する優先度の値。",
                        "値が大きいほど優先されます(AE2 Crafting Priority側の仕様に準拠)。専用GUIにも表示されます。")
                .defineInRange("craftPriority", 0, -1000, 1000);

        MAX_CPUS_PER_REQUEST = BUILDER
                .comment("1つのリクエストが同時に使用できるAE2クラフトCPUの最大数。0で無制限。")
                .defineInRange("maxCpusPerRequest", 0, 0, 256);

        // With the defaults, 60 attempts at 20-tick intervals allow up to 1200 ticks, one minute,
        // of retrying before the shortfall is accepted.
        CALCULATION_RETRY_MAX_ATTEMPTS = BUILDER.comment(
                "クラフト計算でサブ素材不足(missingItems)が検出された場合、即座に諦めず何回までリトライするか。",
                "農場等でゆっくり自動生成される資源は、直前のリクエストが使い切った直後は一時的に不足していることが多く、",
                "リトライせずに即座に諦めると(EXCLUDED_INSUFFICIENTとして扱われ、その資材だけ欠けたままペースト/交換が",
                "実行されてしまう)複数リクエストを連続実行した際に不完全なペーストが高確率で発生する原因になる。")
                .defineInRange("calculationRetryMaxAttempts", 60, 0, 6000);

        CALCULATION_RETRY_INTERVAL_TICKS = BUILDER
                .comment("上記リトライの間隔(Tick数、20Tick=1秒)。")
                .defineInRange("calculationRetryIntervalTicks", 20, 1, 1200);

        GHOST_PREVIEW_ENABLED = BUILDER.comment(
                "trueの場合、対応ガジェット(Building/Exchange/CopyPasteのpasteモード)を手持ちしている間、",
                "キューに入っている(実行待ち〜設置中の)リクエストが設置予定のブロック位置にゴーストブロックを表示します。")
                .define("ghostPreviewEnabled", true);

        // The minimum of 0 is allowed, which truncates each request's preview to no blocks.
        GHOST_PREVIEW_MAX_BLOCKS = BUILDER.comment(
                "1リクエストあたりゴーストブロックプレビューとしてクライアントへ送信するブロック数の上限。",
                "非常に大きなペースト/交換の際にネットワーク帯域を圧迫しないための上限で、超過分は先頭から",
                "この数までに切り詰められます(プレビュー表示のみに影響し、実際のBuild/Exchange/Paste自体には影響しません)。")
                .defineInRange("ghostPreviewMaxBlocks", 4096, 0, 65536);

        GHOST_PREVIEW_ALWAYS_SHOWN = BUILDER.comment(
                "trueの場合、対応ガジェットを手持ちしていなくても、キューに入っているリクエストのゴーストブロックプレビューを常に表示します。",
                "falseの場合(既定)、対応ガジェットを手持ちしている間のみ表示します(従来の挙動)。",
                "この既定値はプレイヤーごとに専用GUIの「ゴースト常時表示」ボタンから個別に上書きできます。")
                .define("ghostPreviewAlwaysShown", true);

        // The default of 1200 ticks is one minute of unbroken shortfall before the item is given
        // up.
        RESERVATION_SHORTFALL_TIMEOUT_TICKS = BUILDER.comment(
                "クラフト完了(DONE)したアイテムをAE2ネットワークから実際に回収(reserve)できない状態が",
                "このTick数だけ連続した場合、そのアイテムは回収を諦めて資材不足(EXCLUDED_INSUFFICIENT)として",
                "扱い、リクエストの完了処理へ進めます(20Tick=1秒)。",
                "回収できない状態は通常、他の自動化(エクスポートバス等)による一時的な横取りですぐ解消しますが、",
                "恒久的に解消しない場合にリクエストが「処理中」のまま無期限に止まってしまう(AE2側には",
                "該当のクラフトジョブが既に1つも残っていないのに完了しない)問題を防ぐためのタイムアウトです。",
                "0を指定すると無期限に待機し続けます(この場合、上記の恒久的な回収失敗が起きるとリクエストが",
                "止まったままになる可能性があります)。")
                .defineInRange("reservationShortfallTimeoutTicks", 1200, 0, Integer.MAX_VALUE);

        // pop must come after the last define so the section closes before build(); each push
        // needs a matching pop.
        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
