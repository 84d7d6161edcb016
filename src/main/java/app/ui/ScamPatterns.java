/*
 * Builds, once at class initialization, a fixed catalogue of scam-indicator regular expressions
 * and one pattern that recognises warning-style phrasing. Each rule comes from buildRule, which
 * joins alternative expressions into one alternation string and passes it to RegexRule together
 * with a name, a strict flag and a category label. Nineteen of the rules join an English, a
 * Russian and a Hebrew expression, and the two link rules use a single expression. The static
 * initializer assigns RULES first and then DISCLAIMER, and neither field is reassigned, so any
 * reader sees the finished values.
 */
package app.ui;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The class is declared abstract and holds only static members, so callers use
 * ScamPatterns.buildRule, RULES and DISCLAIMER directly without creating an instance.
 */
public abstract class ScamPatterns {

    /**
     * Holds 21 RegexRule objects in declaration order, from otp through obscured_url. The
     * Collections.unmodifiableList wrapper makes add, set and remove throw
     * UnsupportedOperationException, so the catalogue can only change by editing the initializer.
     * Because the type is a raw List, elements come back as Object and callers must cast them to
     * RegexRule.
     */
    public static final List RULES;
    /**
     * Matches phrasing typical of legitimate warnings rather than of scams. Unlike the rule
     * strings, it is compiled here with CASE_INSENSITIVE and UNICODE_CASE. UNICODE_CASE is what
     * lets case folding reach Cyrillic as well as ASCII, so "Never share" and "Никогда не
     * сообщайте" both match. Some alternatives use \s+ instead of a space and so tolerate line
     * breaks. For example, "банк никогда не просит" is matched by the last alternative: the bank
     * word, then up to 20 characters, then the fixed phrase.
     */
    public static final Pattern DISCLAIMER;

    /**
     * Patterns are varargs, and their order is kept in the combined string. Passing a null array
     * instead of strings makes String.join throw NullPointerException. With a single pattern, as
     * in short_link, the result is that pattern unchanged.
     */
    public static RegexRule buildRule(String name, boolean strict, String category, String... patterns) {
        // Alternation has the lowest precedence in a regex, so each input becomes a whole
        // top-level alternative. Inputs may contain their own | as well: for "a|b" and "c" the
        // result is "a|b|c", which matches the same as the separate parts. Each input must
        // therefore be a self-contained expression. An unbalanced parenthesis in one input would
        // run into its neighbours and change or break the whole rule.
        String combinedPattern = String.join("|", patterns);
        // The arguments are passed through unchanged to RegexRule. Because every rule is built
        // inside the static initializer, an exception thrown while building any one of them
        // surfaces as ExceptionInInitializerError. After that, the class cannot be used for the
        // rest of the run.
        return new RegexRule(name, strict, category, combinedPattern);
    }

    static {
        // Scam indicator rules; most combine English, Russian and Hebrew alternatives.
        RULES = Collections.unmodifiableList(Arrays.asList(
            buildRule("otp", true, "boi",
                "(?:send|share|tell|read|give|confirm).{0,45}(?:verification code|security code|one.time code|otp|password)",
                "(?:сообщ|назов|продикту|отправ|подтверд)[а-я]*.{0,45}(?:код|парол)",
                "(?:שלח|מסור|תמסור|תמסרי|הקרא|תגיד|תן|תני)[א-ת]*.{0,35}(?:קוד|סיסמ)"),
            buildRule("safe_account", true, "ftc_money",
                "(?:safe|secure|reserve|protective) account",
                "безопасн[а-я]* счет|резервн[а-я]* счет|защищенн[а-я]* счет|замен[а-я]* счет[а-я]*.{0,30}центробанк",
                "חשבון (?:בטוח|מוגן|מאובטח)"),
            buildRule("remote_access", true, "ftc_money",
                "(?:install|download|enable|grant|open).{0,45}(?:anydesk|teamviewer|rustdesk|remote access|screen shar)",
                "(?:установ|скача|включ|предостав|разреш)[а-я]*.{0,45}(?:anydesk|teamviewer|rustdesk|удаленн[а-я]* доступ|демонстрац[а-я]* экран)",
                "(?:התקן|התקיני|תתקין|הורד|אפשר|פתח)[א-ת]*.{0,40}(?:anydesk|teamviewer|שליטה מרחוק|שיתוף מסך)"),
            buildRule("secrecy", true, "ftc_phone",
                "(?:do not|don't|dont) (?:hang up|tell anyone|tell your bank)|keep (?:this|it) (?:secret|confidential)|stay on the line",
                "не (?:кладите трубку|отключайтесь|рассказывайте никому|говорите никому|сообщайте банку)|никому не (?:говорите|рассказывайте)|тайна следствия",
                "אל (?:תנתק|תנתקי|תספר|תספרי)|אסור לספר|שמור.{0,10}בסוד"),
            buildRule("impersonation", false, "boi",
                "(?:bank|police|government|tax|fraud|security) (?:officer|department|service|agent)|calling from (?:your bank|the police)",
                "служб[а-я]* безопасност[а-я]* банк|сотрудник[а-я]* (?:полици|центробанк|фсб)|звон[а-я]* из банк|это банк израиля",
                "מחלקת (?:הביטחון|אבטחה|הונאות)|מדבר.{0,20}(?:מהבנק|מהמשטרה)|נציג.{0,15}בנק ישראל"),
            buildRule("urgency", false, "ftc_phone",
                "\\b(?:urgent|immediately|final warning|act now|account suspended)\\b",
                "срочно|немедленно|счет.{0,12}заблокирован|последнее предупреждение|осталось.{0,10}минут",
                "דחוף|מיידי|מייד|מיד עכשיו|אזהרה אחרונה|החשבון.{0,12}ייחסם"),
            buildRule("threat", true, "boi",
                "(?:you will|you'll|we will).{0,20}(?:arrest|deport)|arrest warrant|pay.{0,35}(?:avoid arrest|avoid deportation)",
                "вас (?:арестуют|депортируют|задержат)|возбуждено уголовное дело|заплат[а-я]*.{0,35}(?:арест|полици)",
                "(?:נעצור אותך|תיעצר|תגורש|צו מעצר)|שלם.{0,25}(?:מעצר|גירוש)"),
            buildRule("payment", false, "ftc_phone",
                "(?:send|give|enter|confirm).{0,35}(?:card details|card number|cvv|bank details)|(?:wire|transfer|send) (?:the |your )?money",
                "(?:сообщ|введ|назов|отправ)[а-я]*.{0,35}(?:данные карт|номер карт|cvv)|переведите (?:нам |свои )?деньги",
                "(?:שלח|הזן|מסור)[א-ת]*.{0,35}(?:פרטי אשראי|מספר כרטיס|cvv)|העבר.{0,12}כסף"),
            buildRule("cash_courier", true, "ftc_money",
                "(?:cash|gold|money).{0,35}(?:courier|pickup|pick.up)|(?:courier|agent).{0,35}(?:collect|cash|gold)",
                "(?:курьер|сотрудник).{0,40}(?:заберет|наличные|золото)|передайте.{0,30}(?:курьер|наличные)",
                "(?:שליח|נציג).{0,35}(?:מזומן|זהב|יאסוף)|מסור.{0,25}מזומן"),
            buildRule("family", true, "ftc_family",
                "(?:mom|mum|dad|grandma|grandpa).{0,45}(?:new number|lost my phone|accident|send money)|(?:your son|your daughter).{0,35}(?:accident|arrest|bail)",
                "(?:мам|пап|бабушк)[а-я]*.{0,50}(?:новый номер|сломал[а-я]* телефон|срочно.{0,15}деньги|попал[а-я]* в беду)|(?:ваш сын|ваша дочь).{0,35}(?:авари|дтп|полици)",
                "(?:אמא|אבא|סבתא).{0,45}(?:מספר חדש|טלפון נשבר|שלח.{0,8}כסף)|(?:הבן שלך|הבת שלך).{0,30}(?:תאונה|מעצר)"),
            buildRule("hospital", true, "ftc_hospital",
                "(?:hospital|surgery|operation|injured).{0,75}(?:send money|pay|transfer|deposit)|(?:pay|send money).{0,65}(?:emergency surgery|hospital treatment)",
                "(?:больниц[а-я]*|больнич[а-я]*|операци[а-я]*|реанимаци[а-я]*|врач).{0,75}(?:срочн[а-я]*.{0,25}(?:оплат|деньг)|перевед|переда[а-я]* деньг|нужны деньги)|срочно оплат[а-я]*.{0,30}(?:лечени|операци)",
                "(?:בית חולים|ניתוח|נפצע).{0,75}(?:שלח[א-ת]*.{0,12}כסף|העבר[א-ת]*.{0,12}כסף|שלם|תשלום|מקדמה)"),
            buildRule("police_settlement", true, "ftc_family",
                "(?:pay|money|transfer|settle).{0,90}(?:not.{0,15}(?:police|charges)|drop (?:the )?charges|avoid.{0,15}police)|(?:victim|injured).{0,70}(?:police|charges).{0,60}(?:pay|money)",
                "(?:оплат|заплат|перевед|деньг|пострадавш|потерпевш)[а-я]*.{0,100}(?:не.{0,25}(?:заявлен|полиц)|забра[а-я]* заявлен|не.{0,20}возбужда)|(?:заявлен[а-я]*|полиц[а-я]*).{0,50}(?:откуп|компенсац)",
                "(?:שלם|כסף|פיצוי|העבר[א-ת]*).{0,90}(?:לא.{0,25}(?:משטרה|תלונה)|לבטל.{0,15}תלונה)|(?:נפגע|קורבן).{0,60}תלונה.{0,40}תשלום"),
            buildRule("delivery", false, "il_post",
                "(?:parcel|package|delivery).{0,60}(?:fee|pay|customs|address.{0,12}confirm)",
                "(?:посылк|доставк|таможн)[а-я]*.{0,60}(?:оплат|пошлин|сбор|подтверд[а-я]* адрес)",
                "(?:חבילה|משלוח|דואר ישראל).{0,60}(?:תשלום|שלם|מכס|כתובת)"),
            buildRule("investment", true, "cbr",
                "guaranteed (?:profit|return)|risk.free (?:invest|profit)|double your money",
                "гарантированн[а-я]* (?:доход|прибыл)|инвестиц[а-я]* без риска|удво[а-я]* (?:ваши )?деньги",
                "תשואה מובטחת|רווח מובטח|השקעה ללא סיכון|נכפיל.{0,12}כסף"),
            buildRule("job_deposit", true, "ftc_jobs",
                "(?:deposit|pay|top.up).{0,60}(?:unlock|withdraw|earnings|tasks|get paid)|(?:optimization|product boosting).{0,40}(?:job|work|commission)",
                "(?:внес|оплат|пополн)[а-я]*.{0,60}(?:вывод|заработ|задани|комисси)|заработ[а-я]*.{0,20}(?:лайк|отзыв)",
                "(?:הפקד|שלם|הפקדה).{0,50}(?:משימ|למשוך|רווח|שכר)|(?:לייקים|דירוג מוצרים).{0,20}(?:עבודה|כסף)"),
            buildRule("prize_fee", true, "ftc_phone",
                "(?:prize|lottery|winner).{0,65}(?:fee|tax|pay)|pay.{0,40}(?:prize|lottery)",
                "(?:выигр[а-я]*|приз|лотерея).{0,60}(?:оплат|налог|сбор|комисси)",
                "(?:זכית|פרס|הגרלה).{0,60}(?:שלם|מס|עמלה|תשלום)"),
            buildRule("crypto_gift", true, "ftc_phone",
                "(?:pay|buy|send|transfer).{0,45}(?:gift cards?|bitcoin|usdt|crypto)|seed phrase|recovery phrase",
                "(?:оплат|куп|отправ|перевед)[а-я]*.{0,45}(?:подарочн[а-я]* карт|биткоин|usdt|крипт)|сид.фраз|секретн[а-я]* фраз[а-я]* кошелька",
                "(?:שלם|קנה|שלח|העבר)[א-ת]*.{0,40}(?:גיפט קארד|כרטיסי מתנה|ביטקוין|קריפטו)|מילות שחזור"),
            buildRule("refund_fee", true, "ftc_phone",
                "(?:recover|refund|return).{0,45}(?:lost|stolen|scammed).{0,45}(?:fee|pay|deposit)",
                "(?:верн|возврат)[а-я]*.{0,45}(?:украден|потерян|похищен)[а-я]*.{0,45}(?:предоплат|комисси|оплат)",
                "(?:נחזיר|השבת).{0,35}(?:נגנב|אבד|גנוב).{0,35}(?:עמלה|מקדמה|שלם)"),
            buildRule("romance", false, "ftc_romance",
                "(?:love you|meet you|visit you).{0,65}(?:send money|pay for|plane ticket)|(?:send money|pay for).{0,65}(?:come see you|visit you)",
                "(?:люблю тебя|приехать к тебе|увидеть тебя).{0,65}(?:пришли денег|переведи|билет|оплати)",
                "(?:אוהב אותך|אוהבת אותך|לבקר אותך).{0,60}(?:שלח.{0,8}כסף|כרטיס טיסה|תשלום)"),
            buildRule("short_link", false, "il_cyber",
                "(?:https?://)?(?:bit\\.ly|tinyurl\\.com|t\\.co|cutt\\.ly|is\\.gd|rb\\.gy)/[^\\s]*"),
            buildRule("obscured_url", false, "il_cyber",
                "https?://[^\\s/]*@|https?://(?:[0-9]{1,3}\\.){3}[0-9]{1,3}|https?://[^\\s/]*xn--|[\\u202a-\\u202e\\u2066-\\u2069]")
        ));

        // Phrasings typical of legitimate warnings ("never share ...", "the bank never asks ...").
        DISCLAIMER = Pattern.compile(
            "(?:никогда\\s+)?не\\s+(?:сообщайте|называйте|отправляйте|переводите|платите|устанавливайте|передавайте)"
                + "|(?:never|do not|don't)\\s+(?:share|send|give|pay|install|transfer|read)"
                + "|אל\\s+(?:תמסרו|תשתפו|תעבירו|תשלמו|תתקינו)"
                + "|(?:bank|банк|הבנק).{0,20}(?:never asks|никогда не просит|לעולם לא)",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
}
