/*
 * Checks the output of the example build's Ant tasks. Target all of example/build.xml runs once,
 * before any test, with its user property out set to a JUnit temporary folder, and each test then
 * reads files under that folder. Tests only read, so they share the output and need no order among
 * themselves. Most checks go through AntSupport.x, which returns an XPath result as a string: a
 * missing node or attribute gives the empty string, and a count gives plain digits such as "2", so
 * an expected "" means the item is absent.
 */
package com.emp.ide.ant;

import static com.emp.ide.ant.AntSupport.read;
import static com.emp.ide.ant.AntSupport.x;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tasks: example/build.xml run in Ant, as users run it, with its output in a temporary folder. */
class ExampleBuildTest {

    /**
     * Static, so the one folder exists before runExample and is shared by every test of the class;
     * JUnit deletes it after the last test.
     */
    @TempDir
    static Path out;

    /**
     * A failing build throws out of this method, and then every test of the class fails.
     */
    @BeforeAll
    static void runExample() {
        // The trailing pair sets the user property out; Ant user properties cannot be overwritten
        // by property tasks in the build file.
        AntSupport.runBuild(new File(AntSupport.EXAMPLE, "build.xml"), "all", "out", out.toString());
    }

    @Test
    void initEnvMergesEachProfileDefineBehindTheBaseProfile() throws Exception {
        // Each profile type checked in this method is read from its own file in this folder.
        Path common = out.resolve("common");
        // action: the extra profile adds SendMailAction, but the base startAction wins
        assertEquals("example.flow.SendMailAction", x(common.resolve("operations.xml"), "//action[@id='log']/@implClass"));
        assertEquals("example.flow.StartAction", x(common.resolve("operations.xml"), "//action[@id='start']/@implClass"));
        assertEquals("example.service.MailService", x(common.resolve("services.xml"), "//MailService/@implClass"));
        // name() of the record's first child checks which element comes first, not any value.
        assertEquals("fString", x(common.resolve("formats.xml"), "name(//fmtDef[@id='pipeFmt']/record/*[1])"));
        assertEquals("example.function.Trim", x(common.resolve("function.xml"), "//Fuction[@id='trim']/@class"));
    }

    @Test
    void buildBizWritesTheTransactionDefinition() throws Exception {
        Path biz = out.resolve("biz/signOn.xml");
        String op = "/SelfDefinedOp.xml/EMPBusinessLogic/operation[@id='signOnOp']";
        // the chained channel's context name is the parent
        assertEquals("webCtx", x(biz, "/SelfDefinedOp.xml/context[@id='signOnSrvCtx']/@parent"));
        // startAction first; ids become $retValue tests; the unconditioned transition goes last
        assertEquals("start", x(biz, op + "/flow/*[1]/@id"));
        assertEquals("example.flow.StartAction", x(biz, op + "/flow/*[1]/@implClass"));
        // Three values joined with bars: the conditions of the first two transitions and the dest
        // of the third; a missing one shows as an empty piece between the bars.
        assertEquals("$custId=''|$retValue='OK'|end", x(biz, "concat(" + op + "/flow/validator/transition[1]/@condition,'|',"
                + op + "/flow/validator/transition[2]/@condition,'|'," + op + "/flow/validator/transition[3]/@dest)"));
        // An empty string here means the validator carries no x attribute.
        assertEquals("", x(biz, op + "/flow/validator/@x"));
        // ExtendedAction: id from extendId, its inner actions nested; CallBiz keeps input, output, service
        assertEquals("sendToHost", x(biz, op + "/flow/action[@id='extLogin']/action/@id"));
        // Only input, output and service children are counted, so other children of callProfile
        // don't change the expected 3.
        assertEquals("3", x(biz, "count(" + op + "/flow/action[@id='callProfile']/*[self::input or self::output or self::service])"));
        // input and output: dotted refId looked up by its last part, unknown data left out
        assertEquals("account.acctNo", x(biz, op + "/input/field[2]/@id"));
        // Two fields in all, so the unknown data leaves nothing behind in input.
        assertEquals("2", x(biz, "count(" + op + "/input/field)"));
        assertEquals("acctNo", x(biz, op + "/input/iColl[@id='txnList']/kColl/field[1]/@id"));
    }

    @Test
    void buildBizDefinesDataServicesAndFormats() throws Exception {
        Path biz = out.resolve("biz/signOn.xml");
        String data = "/SelfDefinedOp.xml/kColl[@id='signOnSrvData']";
        assertEquals("C001", x(biz, data + "/field[@id='custId']/@value"));
        assertEquals("1", x(biz, "count(" + data + "/secureField[@id='password'])"));
        assertEquals("0", x(biz, "count(" + data + "//*[@id='branchId'])")); // access session
        assertEquals("txnDate", x(biz, data + "/iColl[@id='txnList']/kColl/field[3]/@id"));
        assertEquals("custName", x(biz, data + "/kColl[@id='profile']/field/@id"));
        assertEquals("5", x(biz, data + "/iColl[@id='recentAmounts']/kColl/field/@value"));
        assertEquals("amount", x(biz, data + "/iColl[@id='ICOLL_amount']/refData/@refId"));
        // The first three refData children of the data kColl must carry these refIds in this
        // order.
        assertEquals("custName|userId|custId", x(biz, "concat(" + data + "/refData[1]/@refId,'|',"
                + data + "/refData[2]/@refId,'|'," + data + "/refData[3]/@refId)"));
        // services: implClass from the profile, unless the biz gives one
        assertEquals("example.service.SqlStatement", x(biz, "//JDBCService[@id='signOnDb']/sqlStatement/@implClass"));
        assertEquals("example.custom.Notifier", x(biz, "//MailService[@id='notify']/@implClass"));
        // Any context's refService with refId notify must carry type prv.
        assertEquals("prv", x(biz, "//context/refService[@refId='notify']/@type"));
        // hostAccess: "default" adds no prefix; refToHead points the body at the head format
        assertEquals("COREReqHeadFmt", x(biz, "//fmtDef[@id='COREReqFmt']/record/refFmt/@refId"));
        assertEquals("ISO8583PkgFmt", x(biz, "name(//fmtDef[@id='cardCARDReqFmt']/*)"));
        assertEquals("CARDRepHeadFmt", x(biz, "//fmtDef[@id='cardCARDRepFmt']/record/refFmt/@refId"));
        // //refFormat[n] means the n-th refFormat under its own parent, and a node-set's string
        // value is its first match in document order, so this list holds only while all seven
        // share one parent.
        assertEquals("COREReqFmt,COREReqHeadFmt,CORERepFmt,cardCARDReqFmt,cardCARDRepFmt,CARDRepHeadFmt,signOnNotice",
                x(biz, "concat(//refFormat[1]/@refId,',',//refFormat[2]/@refId,',',//refFormat[3]/@refId,',',"
                        + "//refFormat[4]/@refId,',',//refFormat[5]/@refId,',',//refFormat[6]/@refId,',',//refFormat[7]/@refId)"));
    }

    @Test
    void buildMvcWritesActionDefines() throws Exception {
        Path mvc = out.resolve("mvc/order.xml");
        String query = "/actionDefines/action[@id='queryOrder']";
        assertEquals("example.mvc.DefaultAction", x(mvc, query + "/@class"));
        assertEquals("example.mvc.EditAction", x(mvc, "//action[@id='editOrder']/@class"));
        // Both parts are empty only when the action has neither an x nor a name attribute.
        assertEquals("", x(mvc, query + "/@x") + x(mvc, query + "/@name"));
        // flow: refId stands in for a missing op; retValue first, the unconditioned one last
        assertEquals("queryOrders/orderBiz", x(mvc, "concat(" + query + "/refFlow/@flowId,'/'," + query + "/refFlow/@op)"));
        assertEquals("$retValue='OK'", x(mvc, query + "/refFlow/transition[1]/@condition"));
        assertEquals("orderXml", x(mvc, query + "/refFlow/transition[3]/@dest"));
        // The view with id orderXml, found in the Map whose name attribute is outputViews, must be
        // an XMLView element.
        assertEquals("XMLView", x(mvc, "name(" + query + "/Map[@name='outputViews']/*[@id='orderXml'])"));
        // *[last()] is the final child element of the action, whatever its name.
        assertEquals("interceptor", x(mvc, "name(" + query + "/*[last()])"));
        // view with its modelUpdater; XMLView; both charts in one outputViews map
        assertEquals("order/form.jsp", x(mvc, "//action[@id='editOrder']/jspView/@url"));
        String kColl = "//action[@id='editOrder']/modelUpdator[@viewId='orderForm']/kColl";
        // Reads as dstName then id: the dotted dstName customer.name maps to the plain id name.
        assertEquals("customer.name/name", x(mvc, "concat(" + kColl + "/field[2]/@dstName,'/'," + kColl + "/field[2]/@id)"));
        assertEquals("customer.id/custNo", x(mvc, "concat(" + kColl + "/field[3]/@dstName,'/'," + kColl + "/field[3]/@id)"));
        assertEquals("qty", x(mvc, kColl + "/iColl[@id='items']/kColl/field[1]/@dstName"));
        assertEquals("order/list.xml.jsp", x(mvc, "//action[@id='exportOrders']/XMLView/@url"));
        // Counts chartView elements under any outputViews Map of salesChart.
        assertEquals("2", x(mvc, "count(//action[@id='salesChart']/Map[@name='outputViews']/chartView)"));
        assertEquals("Monthly sales", x(mvc, "//chartView[@id='monthlyChart']/@imageTitle"));
        // wizard chain: pages numbered, the updater tied to its page, the last page's flow reached
        assertEquals("0,1,2", x(mvc, "concat(//jspWizzardView[1]/@pageIndex,',',//jspWizzardView[2]/@pageIndex,',',//jspWizzardView[3]/@pageIndex)"));
        assertEquals("wizardStep2", x(mvc, "//action[@id='newOrder']/modelUpdator/@viewId"));
        assertEquals("saveOrder", x(mvc, "//action[@id='newOrder']/refFlow/@flowId"));
    }

    @Test
    void buildClientMvcWritesActionsAndTheirViews() throws Exception {
        // Six action elements directly under the root actionDefines of the client order model.
        assertEquals("6", x(out.resolve("clientMvc/order.xml"), "count(/actionDefines/action)"));
        Path views = out.resolve("clientMvc/views");
        // The JSON is compared as one whole string, so breaks must be single carriage returns,
        // indents tabs, and no trailing newline may follow the closing brace.
        assertEquals("{\r\tviews:[\r\t{url:\"order/list.xml.jsp\"}\r\t]\r}", read(views.resolve("queryOrder.do.json")));
        assertEquals("{\r\tviews:[\r\t{url:\"order/list.xml.jsp\"}\r\t]\r}", read(views.resolve("exportOrders.do.json")));
        // An action with no views still gets a file, with an empty views array.
        assertEquals("{\r\tviews:[\r\t]\r}", read(views.resolve("saveOrder.do.json")));
    }

    @Test
    void buildGrdWritesThePageInTheMatchingSubfolder() throws Exception {
        // Each assertion below passes jsp as its message, so a failure prints the whole page.
        String jsp = read(out.resolve("grd/pages/main.jsp"));
        assertTrue(jsp.startsWith("<%@page language=\"java\" contentType=\"text/html; charset=UTF-8\"%>"), jsp);
        // No XML declaration may appear anywhere in the page, not only at its start.
        assertFalse(jsp.contains("<?xml"));
        assertTrue(jsp.contains("<div class=\"yui-gc\" id=\"doc\">"), jsp);
        assertTrue(jsp.contains("<div class=\"yui-gd-ul\"><b>Welcome</b>"), jsp);
        assertTrue(jsp.contains("<div class=\"yui-gd-ur\">"), jsp);
        assertTrue(jsp.contains("width:74.92em;"), jsp);
        assertTrue(jsp.contains("<ctp:yuiInclude tabType=\"round\" tabview=\"true\" calendar=\"true\"/>"), jsp);
        assertTrue(jsp.contains("{id:\"topMenu\",normalClass:\"off\", activeClass:\"on\",style:\"tree\"}"), jsp);
        assertTrue(jsp.contains("{id:\"sideMenu\",style:\"2\"}"), jsp);
        // The lookahead lets name="contentArea" stand anywhere among the iframe's attributes, and
        // (?s) lets .* cross line breaks; the iframe must be empty, closed by its end tag.
        assertTrue(jsp.matches("(?s).*<iframe (?=[^>]*name=\"contentArea\")[^>]*></iframe>.*"), jsp);
        assertTrue(jsp.contains("empMenu.updateAreaContent(href, \"news\", \"\" );"), jsp);
        assertTrue(jsp.contains("{id:'bench', orientation:'left'}"), jsp);
        // Two lookaheads require closable and height in either order inside one ctp:panel start
        // tag, followed straight by its end tag.
        assertTrue(jsp.matches("(?s).*<ctp:panel (?=[^>]*closable=\"true\")(?=[^>]*height=\"200\")[^>]*></ctp:panel>.*"), jsp);
    }

    @Test
    void buildTableWritesTheModelWithoutLayout() throws Exception {
        Path table = out.resolve("table/account.xml");
        assertEquals("2", x(table, "count(/table[@id='account']/column)"));
        assertEquals("true", x(table, "//column[@id='acctNo']/@primaryKey"));
        // The union of x, y, width and height attributes at any depth must be empty.
        assertEquals("0", x(table, "count(//@x|//@y|//@width|//@height)"));
    }

    @Test
    void commonContextWritesDataAndContexts() throws Exception {
        Path contexts = out.resolve("common/contexts.xml");
        Path data = out.resolve("common/data.xml");
        // Together with the next check, these trace the chain webSession to webCtx to rootCtx.
        assertEquals("rootCtx", x(contexts, "//context[@id='webCtx']/@parent"));
        assertEquals("webCtx", x(contexts, "//context[@id='webSession']/@parent"));
        assertEquals("atmChannelCtx", x(contexts, "//context[@id='atmSessionCtx']/@parent"));
        assertEquals("hostConn", x(contexts, "//context[@id='webCtx']/refService/@refId"));
        assertEquals("mail", x(contexts, "//context[@id='webSession']/refService/@refId"));
        assertEquals("jdbc", x(contexts, "//context[@id='rootCtx']/refService/@refId"));
        // Paths from /data.xml require the kColl directly under the root; paths starting with //
        // find it at any depth.
        assertEquals("100", x(data, "/data.xml/kColl[@id='rootKColl']/field[@id='branchId']/@value"));
        assertEquals("acctNo", x(data, "//kColl[@id='rootKColl']/iColl[@id='rootAccounts']/kColl/field/@id"));
        assertEquals("guest", x(data, "/data.xml/kColl[@id='commonCustomer']/field/@value"));
        assertEquals("custName", x(data, "//kColl[@id='webChannelKColl']/field/@id"));
        assertEquals("custId", x(data, "//kColl[@id='webSessionKColl']/field/@id"));
        // iColl[2] is the second iColl child of webSessionKColl.
        assertEquals("webAccounts", x(data, "//kColl[@id='webSessionKColl']/iColl[2]/@id"));
    }

    @Test
    void commonFlowWritesOperations() throws Exception {
        Path ops = out.resolve("common/operations.xml");
        // *[1] is the first child of any kind in the flow, so start must precede every other
        // child.
        assertEquals("start", x(ops, "/operations.xml/flow[@id='commonSignOn']/*[1]/@id"));
        assertEquals("$retValue='OK'", x(ops, "//validator[@id='check']/transition[1]/@condition"));
        assertEquals("Start", x(ops, "//action[@id='start']/@label"));
        // No document element and no x attribute may be left anywhere in the file.
        assertEquals("0", x(ops, "count(//document|//@x)"));
        // The root holds an element named example.flow.AuditFlow whose id is auditFlow.
        assertEquals("auditFlow", x(ops, "/operations.xml/example.flow.AuditFlow/@id"));
    }

    @Test
    void commonFormatWritesOneFmtDefPerFormat() throws Exception {
        Path fmts = out.resolve("common/formats.xml");
        // Thirteen fmtDefs while roots lists twelve, so one fmtDef's first child is not checked by
        // the loop.
        assertEquals("13", x(fmts, "count(/formats.xml/fmtDef)"));
        String[][] roots = {{"bob8583Fmt", "BCCBISO8583Format"}, {"bobComplexFmt", "BCCBComplexFormat"},
                {"ccXmlFmt", "xmlWrap"}, {"crsFmt", "ICBSHostFormat"}, {"fixedLenFmt", "record"},
                {"icbcStringFmt", "record"}, {"icbcXmlFmt", "record"}, {"icbsFmt", "ICBSHostReqFormat"},
                {"iso8583Fmt", "ISO8583PkgFmt"}, {"objectFmt", "record"}, {"stringFmt", "record"},
                {"typedStringFmt", "record"}};
        // Each pair is a fmtDef id and the name of its first child element; the id is the failure
        // message.
        for (String[] root : roots)
            assertEquals(root[1], x(fmts, "name(//fmtDef[@id='" + root[0] + "']/*)"), root[0]);
    }

    @Test
    void formatGeneratorsFollowTheirOwnRules() throws Exception {
        Path fmts = out.resolve("common/formats.xml");
        // Several checks joined with slashes, so one assertion covers all parts and a missing one
        // leaves an empty segment.
        assertEquals("true/0200/in", x(fmts, "concat(//BCCBISO8583Format/@EBCDIC,'/',//BCCBISO8583Format/@msgType,'/',//BCCBISO8583Field[1]/@IOType)"));
        assertEquals("custInfo/10", x(fmts, "concat(//BCCBComplexFormat/@dataName,'/',//BCCBInteral8583Field/@fieldLen)"));
        String cc = "//fmtDef[@id='ccXmlFmt']/xmlWrap";
        assertEquals("custId/CustomerId", x(fmts, "concat(" + cc + "/xmlFullTag[1]/@name,'/'," + cc + "/xmlFullTag[1]/@tagName)"));
        assertEquals("WEB", x(fmts, cc + "/xmlConstantTag[@tagName='Channel']/@value"));
        assertEquals("true", x(fmts, cc + "/xmlWrap[@tagName='Account']/xmlFullTag/@pin"));
        assertEquals("amount", x(fmts, cc + "/xmlIColl[@tagName='Transactions']/xmlFullTag/@name"));
        assertEquals("3/num", x(fmts, "concat(//fmtDef[@id='crsFmt']//iColl/@fieldLen,'/',//fmtDef[@id='crsFmt']//iColl/ICBSHostFormat/ICBSHostField/@fieldType)"));
        // Nothing after the slash means the label attribute is absent or empty.
        assertEquals("left/", x(fmts, "concat(//fixedLenString[@dataName='custId']/@alignment,'/',//fixedLenString[@dataName='custId']/@label)"));
        String icbc = "//fmtDef[@id='icbcStringFmt']/record";
        assertEquals("fString,nullCheck,delim,constant,delim,delim", x(fmts, "concat(name(" + icbc + "/*[1]),',',name(" + icbc + "/*[2]),',',name("
                + icbc + "/*[3]),',',name(" + icbc + "/*[4]),',',name(" + icbc + "/*[5]),',',name(" + icbc + "/*[6]))"));
        String icbcXml = "//fmtDef[@id='icbcXmlFmt']/record";
        assertEquals("yes", x(fmts, icbcXml + "/xmlHead/@standalone"));
        assertEquals("xmlTag,xmlFullTag,xmlEndTag", x(fmts, "concat(name(" + icbcXml + "/*[4]),',',name(" + icbcXml + "/*[5]),',',name(" + icbcXml + "/*[6]))"));
        assertEquals("AMT", x(fmts, icbcXml + "/iCollF/record/xmlFullTag/@tagName"));
        assertEquals("1", x(fmts, "//ICBSHostReqField/@fieldIdx"));
        assertEquals("true/bitmap/19", x(fmts, "concat(//fmtDef[@id='iso8583Fmt']/@isBin,'/',//ISO8583PkgFmt/@formatDefine,'/',//ISO8583Field/@fieldLength)"));
        assertEquals("amount", x(fmts, "//fmtDef[@id='objectFmt']//iColl[@times='*']/record/ObjectFormat/@dataName"));
        // delimiters by depth: | at the top, # inside one iColl, the iColl closed by |
        String str = "//fmtDef[@id='stringFmt']/record";
        // Joined without separators: top-level delim[1] gives |, the inner iColl's delim gives #,
        // then top-level delim[2] | and delim[3] , make up the expected value.
        assertEquals("|#|,", x(fmts, "concat(" + str + "/delim[1]/@delimChar," + str + "/iColl/record/delim/@delimChar,"
                + str + "/delim[2]/@delimChar," + str + "/delim[3]/@delimChar)"));
        assertEquals("12/;/~", x(fmts, "concat(//TypedString/@len,'/',//fmtDef[@id='typedStringFmt']/record/delim[1]/@delimChar,'/',//fmtDef[@id='typedStringFmt']/record/delim[2]/@delimChar)"));
    }

    @Test
    void commonServiceFillsImplClass() throws Exception {
        Path services = out.resolve("common/services.xml");
        assertEquals("example.service.JDBCService", x(services, "//JDBCService/@implClass"));
        assertEquals("example.service.SqlStatement", x(services, "//sqlStatement/@implClass"));
        assertEquals("example.custom.HostConnection", x(services, "//TCPIPService/@implClass"));
        // An empty string means the document element has no implClass, or that no document element
        // exists.
        assertEquals("", x(services, "//document/@implClass"));
    }

    @Test
    void commonFunctionListsEachFunctionOnce() throws Exception {
        Path function = out.resolve("common/function.xml");
        assertEquals("com.obmerex.util.formula.function.FunctionManager", x(function, "/FunctionDef/classMap/map/@class"));
        // Counts every child of Functions, so max may appear only once among the four.
        assertEquals("4", x(function, "count(/FunctionDef/Functions/*)"));
        // max is defined again by the function profile: the later definition replaces it
        assertEquals("example.function.ListMax", x(function, "//*[@id='max']/@class"));
    }

    @Test
    void convertActionProfileSetsTheIconOfEveryElementThatHasOne() throws Exception {
        Path profile = out.resolve("convert/actionProfile.xml");
        assertEquals("5", x(profile, "count(//Element[@iconName='/icons/empactions/self.gif'])"));
        // endAction gets no iconName attribute at all, not even an empty one.
        assertEquals("0", x(profile, "count(//Element[@id='endAction']/@iconName)"));
    }

    @Test
    void convertBizResolvesDatasAndAddsSessionData() throws Exception {
        Path biz = out.resolve("convert/signOn.biz");
        assertEquals("dataElement", x(biz, "name(/biz/datas/*[1])"));
        assertEquals("true", x(biz, "/biz/datas/dataElement[@id='password']/@isSecureField"));
        assertEquals("acctNo", x(biz, "/biz/datas/dataCollection[@id='txnList']/dataElement[1]/@id"));
        assertEquals("profile", x(biz, "/biz/datas/dataGroup[1]/@id"));
        // then the session data of nodeSettings.xml: userId (root) and custId (the first channel)
        assertEquals("userId,custId", x(biz, "concat(/biz/datas/dataElement[last()-1]/@id,',',/biz/datas/dataElement[last()]/@id)"));
        // datas must be the last child of biz.
        assertEquals("datas", x(biz, "name(/biz/*[last()])"));
    }

    @Test
    void convertCommonDataWritesTheNonSessionData() throws Exception {
        Path datas = out.resolve("convert/datas.xml");
        // userId and custId are session data; branchId, a selectData, is not converted
        assertEquals("rootAccounts,custName,txnList,webAccounts", x(datas, "concat(/datas/*[1]/@id,',',/datas/*[2]/@id,',',"
                + "/datas/*[3]/@id,',',/datas/*[4]/@id)"));
        assertEquals("4", x(datas, "count(/datas/*)"));
        assertEquals("dataCollection", x(datas, "name(/datas/*[3])"));
    }

    @Test
    void convertMvcWritesOneModelPerAction() throws Exception {
        Path mvc = out.resolve("convertMvc/newOrder.mvc");
        assertEquals("newOrder", x(mvc, "/EMPMVC/@id"));
        // The action inside controller has no id; the id stands on the root EMPMVC instead.
        assertEquals("", x(mvc, "/EMPMVC/controller/action/@id"));
        assertEquals("action,jspWizzardView,jspWizzardView,jspWizzardView,flow,view", x(mvc, "concat(name(//controller/*[1]),',',name(//controller/*[2]),',',"
                + "name(//controller/*[3]),',',name(//controller/*[4]),',',name(//controller/*[5]),',',name(//controller/*[6]))"));
        // No modelUpdater element may appear anywhere in the converted model.
        assertEquals("0", x(mvc, "count(//modelUpdater)"));
        // orderList, reached from queryFlow and again from saveFlow, is taken once
        assertEquals("6", x(out.resolve("convertMvc/queryOrder.mvc"), "count(//controller/*)"));
    }
}
