package com.obmerex.emp.ide.builder;

import static com.emp.ide.ant.AntSupport.INIT;
import static com.emp.ide.ant.AntSupport.run;
import static com.emp.ide.ant.AntSupport.write;
import static com.emp.ide.ant.AntSupport.x;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.GFTestBuilder;
import com.obmerex.ide.editor.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The builders that the IDE calls after initEnv has built the model. */
class IdeCallsTest {

    @TempDir
    Path dir;

    @BeforeEach
    void initEnv() throws Exception {
        run(dir, INIT);
    }

    private XMLNode load(String xml) throws Exception {
        return BuilderModel.getInstance().loadXMLContent(write(dir.resolve("in.xml"), xml).toString());
    }

    @Test
    void channelBuilderGeneratesEveryFormatOfAService() throws Exception {
        XMLNode channel = load("<channel id='web'><TCPIPService id='tcp' label='Host link'>"
                + "<reqFmt id='req1' packageType='String'><refData refId='custId'/></reqFmt>"
                + "<repHead id='rh' packageType='FixedLenString'><refData refId='custName' fieldLen='20'/></repHead>"
                + "<param id='timeout' value='30'/></TCPIPService>"
                + "<HttpRequestHandler id='h'><repFmt id='rep' packageType='Object'><refData refId='custId'/></repFmt></HttpRequestHandler>"
                + "<sessionManager id='s' label='gone'/></channel>");
        Path out = dir.resolve("web.xml");
        new ChannelBuilder().saveXMLFile(out.toString(), channel, "web");
        String tcp = "/servletContext/TCPIPService";
        assertEquals("param,requestDataFormat,ResponseHeadFormat", x(out, "concat(name(" + tcp + "/*[1]),',',name("
                + tcp + "/*[2]),',',name(" + tcp + "/*[3]))"));
        assertEquals("req1,rh", x(out, "concat(" + tcp + "/*[2]/@id,','," + tcp + "/*[3]/@id)"));
        assertEquals("custId", x(out, tcp + "/requestDataFormat/record/fString/@dataName"));
        assertEquals("20", x(out, tcp + "/ResponseHeadFormat/record/fixedLenString/@fieldLen"));
        assertEquals("rep", x(out, "//HttpRequestHandler/responseDataFormat/@id"));
        assertEquals("0", x(out, "count(//@label)"));
        assertEquals("s", x(out, "//sessionManager/@id"));
    }

    @Test
    void uifBuilderListsTheActionsReachedFromTheStart() throws Exception {
        XMLNode uiFlow = load("<uiFlow name='order' bizId='orderBiz' url='order.uif' version='1' x='5'><views>"
                + "<jspView id='list' jspFile='list.jsp' x='3'><modelUpdater><refData refId='a'/></modelUpdater></jspView>"
                + "<XMLView id='xml' jspFile='list.xml'><param id='p'/></XMLView></views><flow>"
                + "<StartAction name='start'><transition dest='show'/></StartAction>"
                + "<viewAction name='show' view='list'><transition dest='save'/></viewAction>"
                + "<bizAction name='save' op='save'/><viewAction name='orphan'/></flow>"
                + "<exceptionHandler><exceptionView exceptionName='java.lang.Exception' view='error'/></exceptionHandler></uiFlow>");
        Path out = dir.resolve("order.xml");
        new UIFBuilder().saveXMLFile(out.toString(), uiFlow, "orderFlow");
        String flow = "/actionDefines/uiFlow[@id='orderFlow']";
        assertEquals("", x(out, "concat(" + flow + "/@bizId," + flow + "/@url," + flow + "/@x," + flow + "/@name)"));
        assertEquals("0|p", x(out, "concat(count(" + flow + "/Map[@name='views']/jspView/*),'|'," + flow + "/Map[@name='views']/XMLView/param/@id)"));
        assertEquals("list", x(out, flow + "/Map[@name='modelUpdators']/modelUpdater/@id"));
        String actions = flow + "/List[@name='actions']";
        assertEquals("show,save", x(out, "concat(" + actions + "/*[1]/@name,','," + actions + "/*[2]/@name)"));
        assertEquals("2", x(out, "count(" + actions + "/*)"));
        assertEquals("example.uif.ViewAction|example.uif.BizAction|true", x(out, "concat(" + actions + "/*[1]/@class,'|',"
                + actions + "/*[2]/@class,'|'," + actions + "/*[2]/@finalAction)"));
        assertEquals("orderBiz", x(out, flow + "/refFlow/@flowId"));
        assertEquals("example.uif.ExceptionHandler", x(out, flow + "/exceptionHandler/@class"));
        assertEquals("java.lang.Exception|example.uif.ExceptionView", x(out, "concat(" + flow
                + "/exceptionHandler/exceptionView/@id,'|'," + flow + "/exceptionHandler/exceptionView/@class)"));
    }

    @Test
    void wfBuilderNamesNodesAndRoutesByTheirKind() throws Exception {
        XMLNode workflow = load("<workflow name='wf' wfname='Approve' wfmainformname='form1' x='0'>"
                + "<node name='startnode1' x='1'><transition name='r1' dest='activenode3' cond='ok'/></node>"
                + "<node name='activenode3' nodename='Review'><transition name='r2' dest='endnode2'/></node>"
                + "<node name='endnode2'/><node name='mystery'/></workflow>");
        Path out = dir.resolve("wf.xml");
        new WFBuilder().saveXMLFile(out.toString(), workflow, "wf1");
        String wf = "/wfs/wf[@id='wf1']";
        assertEquals("Approve|form1|A", x(out, "concat(" + wf + "/@name,'|'," + wf
                + "/property[@name='wfmainformid']/@value,'|'," + wf + "/@status)"));
        assertEquals("wf1_s0/S/\u5f00\u59cb,wf1_a3/A/Review,wf1_e2/E/\u7ed3\u675f", x(out, "concat("
                + "//node[1]/@id,'/',//node[1]/@type,'/',//node[1]/@name,',',//node[2]/@id,'/',//node[2]/@type,'/',"
                + "//node[2]/@name,',',//node[3]/@id,'/',//node[3]/@type,'/',//node[3]/@name)"));
        assertEquals("3", x(out, "count(//node)"));
        String route = "//node[1]/route[@id='wf1_r1']";
        assertEquals("wf1_a3|wf1_s0|ok", x(out, "concat(" + route + "/property[@name='noderouternodeid']/@value,'|',"
                + route + "/property[@name='nodeid']/@value,'|'," + route + "/property[@name='cond']/@value)"));
        assertEquals("0", x(out, "count(//property[@name='x' or @name='name'])"));
    }

    @Test
    void withoutAModelEncodingTheFileIsWrittenInTheTreeEncoding() throws Exception {
        XMLNode workflow = load("<workflow name='wf' wfname='Approve'><node name='startnode1'/></workflow>");
        BuilderModel.getInstance().setXmlEncoding(null);
        Path out = dir.resolve("wf.xml");
        new WFBuilder().saveXMLFile(out.toString(), workflow, "wf1");
        assertEquals("wf1_s0", x(out, "//node/@id"));
    }

    @Test
    void gfTestBuilderMergesASecondDictionaryIntoANewFile() throws Exception {
        Path main = write(dir.resolve("dict/main.xml"), "<dataDictionary><dataElement id='a' label='main'/>"
                + "<dataGroup name='grp'><dataElement id='b' label='main'/></dataGroup></dataDictionary>");
        Path second = write(dir.resolve("dict/second.xml"), "<dataDictionary><dataElement id='a' label='second'/>"
                + "<dataElement id='c'/><dataGroup name='grp'><dataElement id='b' label='second'/><dataElement id='d'/></dataGroup>"
                + "<dataGroup name='other'><dataElement id='e'/></dataGroup></dataDictionary>");
        GFTestBuilder builder = new GFTestBuilder();
        builder.setXMLEncoding("UTF-8");
        builder.buildDict(main.toString(), second.toString());
        Path merged;
        try (Stream<Path> files = Files.list(dir.resolve("dict"))) {
            merged = files.filter(p -> p.getFileName().toString().matches("main\\.xml\\d+")).findFirst().get();
        }
        assertEquals("main|c", x(merged, "concat(//dataElement[@id='a']/@label,'|',/dataDictionary/dataElement[2]/@id)"));
        assertEquals("main,d", x(merged, "concat(//dataGroup[@name='grp']/dataElement[1]/@label,',',//dataGroup[@name='grp']/dataElement[2]/@id)"));
        assertEquals("e", x(merged, "//dataGroup[@name='other']/dataElement/@id"));
        assertEquals("main", x(main, "//dataElement[@id='a']/@label"));
    }
}
