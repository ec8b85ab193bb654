package com.emp.ide.ant;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/** Runs build files in Ant and reads what the tasks wrote. */
public class AntSupport {

    public static final File EXAMPLE = new File("example").getAbsoluteFile();

    static final String[] TASKS = {"initEnv", "InitEnvTask", "buildBiz", "BuildBizTask", "buildClientMvc",
            "BuildClientMvcTask", "buildGrd", "BuildGrdTask", "commonContext", "CommonContextTask", "commonFlow", "CommonFlowTask",
            "commonService", "CommonServiceTask", "convertMvc", "ConvertMvcTask"};

    /** Runs a build file in Ant, with the user properties given as name, value pairs. */
    public static Project runBuild(File buildFile, String target, String... props) {
        Project project = new Project();
        project.init();
        // the build file's folder, not the system property basedir that Maven sets
        project.setBasedir(buildFile.getAbsoluteFile().getParent());
        for (int i = 0; i < props.length; i += 2)
            project.setUserProperty(props[i], props[i + 1]);
        ProjectHelper.configureProject(project, buildFile);
        project.executeTarget(target);
        return project;
    }

    /** initEnv on the design folder of the build file's folder. */
    public static final String INIT = "<initEnv designFileFolder='${basedir}/design' factoryName='EXAMPLE'"
            + " XMLEncoding='UTF-8'/>";

    /**
     * Runs the body as the target of a build file in dir, beside dir/design: the example's design
     * folder, but for the files that the test has written there.
     */
    public static Project run(Path dir, String body, String... props) throws Exception {
        copy(EXAMPLE.toPath().resolve("designFiles"), dir.resolve("design"));
        StringBuilder xml = new StringBuilder("<project default='t' basedir='.'>");
        for (int i = 0; i < TASKS.length; i += 2)
            xml.append("<taskdef name='" + TASKS[i] + "' classname='com.emp.ide.ant." + TASKS[i + 1] + "'/>");
        xml.append("<target name='t'>" + body + "</target></project>");
        return runBuild(write(dir.resolve("build.xml"), xml.toString()).toFile(), "t", props);
    }

    public static Path write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        return Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /** Evaluates an XPath expression on an XML file. */
    public static String x(Path file, String expr) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(expr,
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()));
    }

    static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(target);
                else if (!Files.exists(target))
                    Files.copy(p, target);
            }
        }
    }
}
