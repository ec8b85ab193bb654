package com.emp.ide.ant;

import static com.emp.ide.ant.AntSupport.INIT;
import static com.emp.ide.ant.AntSupport.read;
import static com.emp.ide.ant.AntSupport.run;
import static com.emp.ide.ant.AntSupport.write;
import static com.emp.ide.ant.AntSupport.x;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.MVCBuilder;
import com.emp.ide.builder.MVCBuilder11;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths of the tasks, each run in Ant from a build file. */
class TaskRulesTest {

    @TempDir
    Path dir;

    private String failure(String body) {
        return assertThrows(BuildException.class, () -> run(dir, body)).getMessage();
    }

    @Test
    void initEnvStopsOnAMissingAttributeOrDesignFile() throws Exception {
        assertTrue(failure("<initEnv factoryName='EXAMPLE'/>").contains("designFilesFolder not define!"));
        assertTrue(failure("<initEnv designFileFolder='${basedir}/design'/>").contains("factoryName not define!"));
        String message = failure("<initEnv designFileFolder='${basedir}/design' factoryName='NONE'/>");
        assertTrue(message.contains("NONE/formats.xml load failed!"), message);
    }

    @Test
    void buildTaskTakesSrcPathOverSrcFileAndSkipsAMissingSrcFile() throws Exception {
        write(dir.resolve("a/one.biz"), "<biz trxCode='one'/>");
        write(dir.resolve("b/two.biz"), "<biz trxCode='two'/>");
        run(dir, INIT + "<buildBiz srcPath='${basedir}/a' srcFile='${basedir}/b/two.biz' destPath='${basedir}/out'/>"
                + "<buildBiz srcFile='${basedir}/b/none.biz' destPath='${basedir}/out'/>");
        assertTrue(Files.exists(dir.resolve("out/one.xml")));
        assertFalse(Files.exists(dir.resolve("out/two.xml")));
    }

    @Test
    void aFailingFileStopsTheBuildWithAMessageThatNamesIt() throws Exception {
        write(dir.resolve("bizs/bad.biz"), "<biz trxCode='bad'><hostAccess><host id='default' hostId='H'>"
                + "<request packageType='Nope'><refData refId='custId'/></request></host></hostAccess></biz>");
        String message = failure(INIT + "<buildBiz srcPath='${basedir}/bizs' destPath='${basedir}/out'/>");
        assertTrue(message.contains("bad.biz build failed:"), message);
        assertTrue(message.contains("packageType [Nope] is not defined!"), message);
    }

    @Test
    void bizContextParentFollowsTheChainedChannel() throws Exception {
        write(dir.resolve("bizs/atm.biz"), "<biz trxCode='atmTrx' nonSessionTrx='true' chainedChannelId='atm'/>");
        write(dir.resolve("bizs/root.biz"), "<biz trxCode='rootTrx' nonSessionTrx='true' chainedChannelId='Root'/>");
        write(dir.resolve("bizs/session.biz"), "<biz trxCode='sessionTrx' chainedChannelId='web'/>");
        run(dir, INIT + "<buildBiz srcPath='${basedir}/bizs' destPath='${basedir}/out'/>");
        assertEquals("atmChannelCtx", x(dir.resolve("out/atmTrx.xml"), "//context/@parent"));
        assertEquals("rootCtx", x(dir.resolve("out/rootTrx.xml"), "//context/@parent"));
        assertEquals("", x(dir.resolve("out/sessionTrx.xml"), "//context/@parent"));
    }

    @Test
    void channelsSharingAContextNameGetOneChannelContext() throws Exception {
        write(dir.resolve("design/bizs/EXAMPLE/nodeSettings.xml"), "<nodeSettings><root/><CommonData/><channelSettings>"
                + "<channel id='a' channelCtxName='shared'><sessionDatas><refData refId='custId'/></sessionDatas></channel>"
                + "<channel id='b' channelCtxName='shared'><sessionDatas><refData refId='custName'/></sessionDatas></channel>"
                + "</channelSettings></nodeSettings>");
        run(dir, INIT + "<commonContext srcPath='${basedir}/design' destPath='${basedir}/out'/>");
        Path contexts = dir.resolve("out/contexts.xml");
        assertEquals("1", x(contexts, "count(//context[@id='shared'])"));
        assertEquals("shared,shared", x(contexts, "concat(//context[@id='aSessionCtx']/@parent,',',//context[@id='bSessionCtx']/@parent)"));
        assertEquals("custId", x(dir.resolve("out/data.xml"), "//kColl[@id='aSessionKColl']/field/@id"));
        assertEquals("custName", x(dir.resolve("out/data.xml"), "//kColl[@id='bSessionKColl']/field/@id"));
    }

    @Test
    void commonFlowPutsEveryUnconditionedTransitionLast() throws Exception {
        write(dir.resolve("design/bizs/EXAMPLE/serverFlow.xml"), "<serverFlows><flow id='f'><validator name='v'>"
                + "<transition dest='a'/><transition dest='b'/><transition condition='$n=1' dest='c'/></validator></flow></serverFlows>");
        run(dir, INIT + "<commonFlow srcPath='${basedir}/design/bizs' destPath='${basedir}/out'/>");
        assertEquals("cab", x(dir.resolve("out/operations.xml"),
                "concat(//validator/transition[1]/@dest,//validator/transition[2]/@dest,//validator/transition[3]/@dest)"));
    }

    @Test
    void bizLeavesOutAnInputCollectionMissingFromTheDictionary() throws Exception {
        write(dir.resolve("bizs/t.biz"), "<biz trxCode='t'><operation id='op'><input><refColl refId='account.none'/>"
                + "<refData refId='custId'/></input><flow/></operation></biz>");
        run(dir, INIT + "<buildBiz srcPath='${basedir}/bizs' destPath='${basedir}/out'/>");
        assertEquals("0|custId", x(dir.resolve("out/t.xml"), "concat(count(//input/iColl),'|',//input/field/@id)"));
    }

    @Test
    void aFormatGeneratorErrorStopsTheBuild() throws Exception {
        write(dir.resolve("bizs/xml.biz"), "<biz trxCode='xml'><formats><format id='f'><datas packageType='CCXML'>"
                + "<refData/></datas></format></formats></biz>");
        String message = failure(INIT + "<buildBiz srcPath='${basedir}/bizs' destPath='${basedir}/out'/>");
        assertTrue(message.contains("xml.biz build failed:"), message);
    }

    @Test
    void mvcFlowSkipsAnUnknownDestAndListsEveryView() throws Exception {
        write(dir.resolve("m.mvc"), "<EMPMVC id='m'><action id='go'><reference dest='f'/></action>"
                + "<flow name='f' id='f' op='o'><transition dest='nowhere'/><transition dest='a'/>"
                + "<transition dest='b' condition='$n=1'/></flow>"
                + "<XMLView name='a' id='a' jspFile='a.jsp'/><XMLView name='b' id='b' jspFile='b.jsp'/></EMPMVC>");
        run(dir, INIT + "<buildClientMvc srcFile='${basedir}/m.mvc' destPath='${basedir}/out'/>");
        Path mvc = dir.resolve("out/m.xml");
        assertEquals("b,nowhere,a", x(mvc, "concat(//refFlow/transition[1]/@dest,',',//refFlow/transition[2]/@dest,',',"
                + "//refFlow/transition[3]/@dest)"));
        assertEquals("ba", x(mvc, "concat(//Map[@name='outputViews']/*[1]/@id,//Map[@name='outputViews']/*[2]/@id)"));
        assertEquals("{\r\tviews:[\r\t{condition:\"$n=1\",url:\"b.jsp\"},\r\t{url:\"a.jsp\"}\r\t]\r}",
                read(dir.resolve("out/go.do.json")));
    }

    @Test
    void convertMvcTakesEachNodeOfACycleOnce() throws Exception {
        write(dir.resolve("m/m.mvc"), "<EMPMVC id='m'><action id='go'><reference dest='v'/></action>"
                + "<view name='v' jspFile='v.jsp'><reference dest='f'/></view>"
                + "<flow name='f'><transition dest='v'/></flow></EMPMVC>");
        run(dir, INIT + "<convertMvc srcPath='${basedir}/m' destPath='${basedir}/out'/>");
        assertEquals("3", x(dir.resolve("out/go.mvc"), "count(//controller/*)"));
    }

    @Test
    void grdPageWithoutMenuStillCreatesTheMenuObjectItsScriptUses() throws Exception {
        write(dir.resolve("grd/p.grd"), "<page title='p'><content><unit><div id='d' source='d.jsp'/></unit></content></page>");
        run(dir, INIT + "<buildGrd srcPath='${basedir}/grd' destPath='${basedir}/out' jspEncoding='UTF-8'/>");
        String jsp = read(dir.resolve("out/p.jsp"));
        assertTrue(jsp.contains("empMenu = new EMP.widget.EMPMenu('empMenu');"), jsp);
        assertTrue(jsp.contains("empMenu.updateAreaContent(href, \"d\", \"\" );"), jsp);
    }

    @Test
    void aLoadedFileWrittenBackKeepsAttributesTextNestingAndEncoding() throws Exception {
        Charset gb = Charset.forName("GB18030");
        write(dir.resolve("design/commons/dataDict.xml"), "<dataDictionary/>");
        Files.write(Files.createDirectories(dir.resolve("design/bizs/EXAMPLE")).resolve("services.xml"),
                ("<?xml version=\"1.0\" encoding=\"GB18030\"?>\n<services><!-- a comment -->\n"
                        + "<JDBCService id=\"db\" sql=\"a &lt; b &amp; c = &quot;x&quot;\" label=\"\u5ba2\u6237\">\n"
                        + "  <group><item id=\"i\"/></group>\n  <document>\u8bf4\u660e &amp; notes</document>\n"
                        + "</JDBCService></services>").getBytes(gb));
        run(dir, "<initEnv designFileFolder='${basedir}/design' factoryName='EXAMPLE' XMLEncoding='GB18030'/>"
                + "<commonService srcPath='${basedir}/design/bizs' destPath='${basedir}/out'/>");
        Path services = dir.resolve("out/services.xml");
        assertTrue(new String(Files.readAllBytes(services), gb).startsWith("<?xml version=\"1.0\" encoding=\"GB18030\"?>"));
        assertEquals("a < b & c = \"x\"|\u5ba2\u6237", x(services, "concat(//JDBCService/@sql,'|',//JDBCService/@label)"));
        assertEquals("\u8bf4\u660e & notes", x(services, "//JDBCService/document"));
        assertEquals("i", x(services, "/services/JDBCService/group/item/@id"));
        assertEquals("example.service.JDBCService", x(services, "//JDBCService/@implClass"));
        assertEquals("0", x(services, "count(//comment())"));
    }

    @Test
    void mvcModelVersionChoosesTheBuilder() throws Exception {
        BuilderModel model = new BuilderModel(dir.toString(), "EXAMPLE");
        model.setVersion("2.1");
        assertEquals(MVCBuilder.class, MVCBuilder.getInstance(model).getClass());
        model.setVersion("2.0");
        assertInstanceOf(MVCBuilder11.class, MVCBuilder.getInstance(model));
    }

    @Test
    void clientMvcViewsGoToDestPathWithoutClientMvcPath() throws Exception {
        run(dir, INIT + "<buildClientMvc srcFile='${basedir}/design/bizs/EXAMPLE/order.mvc' destPath='${basedir}/out'/>");
        assertTrue(Files.exists(dir.resolve("out/order.xml")));
        assertTrue(Files.exists(dir.resolve("out/exportOrders.do.json")));
        assertEquals("", x(dir.resolve("out/order.xml"), "//action[@id='exportOrders']/@class"));
    }
}
